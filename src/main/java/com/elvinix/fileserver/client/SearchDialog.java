/*
 * Non-modal find dialog that walks a JTree below a given start node and selects every node whose
 * displayed text matches the typed string. The search button or Enter in the text field runs
 * actionPerformed, which calls search. search recurses through directory nodes and hands each
 * child to handleSearchedTreePath. That method compares the node's name under the case and
 * whole-name options and adds any match to the tree's selection. The dialog works on the caller's
 * tree and stores the last match in RemoteTree.selectedNode.
 */
package com.elvinix.fileserver.client;

import com.elvinix.fileserver.schema.RemoteTreeNodeSchema;
import com.elvinix.fileserver.swing.XLPanel;

import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.border.TitledBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class SearchDialog extends JDialog implements ActionListener{

	private JTree tree;
	/**
	 * Root of the search; only its descendants are compared, never the node itself.
	 */
	private DefaultMutableTreeNode node;

	private Font font=new Font("\u5b8b\u4f53",Font.PLAIN,12);
	private Container contentPane;

	private JLabel searchLabel=new JLabel(Helper.get("SearchLabel"));
	private JTextField searchField=new JTextField(20);
	private JCheckBox matchCB=new JCheckBox(Helper.get("Match"));
	private JCheckBox capitalCB=new JCheckBox(Helper.get("Capital"));
	private ButtonGroup directionBG=new ButtonGroup();
	private JRadioButton upRB=new JRadioButton(Helper.get("Up"));
	private JRadioButton downRB=new JRadioButton(Helper.get("Down"),true);
	private JButton searchButton=new JButton(Helper.get("SearchButton"));
	private JButton cancelButton=new JButton(Helper.get("Cancel"));

	public SearchDialog(Frame parent,JTree tree,DefaultMutableTreeNode node){
		// false makes the dialog non-modal, so the tree stays usable while matches are being
		// selected.
		super(parent,false);

		this.tree=tree;
		this.node=node;

		setResizable(false);
		setSize(400,120);
		setTitle(Helper.get("SearchTitle"));
		addWindowListener(
			new WindowAdapter(){ 
				public void windowClosing(WindowEvent event){	
					dispose();
				}
			}
		);
		contentPane=this.getContentPane();

		contentPane.add(new SearchPanel()); 

	}

	/**
	 * Depth-first pre-order walk: for a directory with children b and c, b is tested, then all of
	 * b's subtree, then c. Every user object must be a RemoteTreeNodeSchema or the cast throws. A
	 * start node that is not a directory tests nothing.
	 */
	private void search(DefaultMutableTreeNode node){
		if(((RemoteTreeNodeSchema)node.getUserObject()).isDirectory()){
			for(int i=0;i<node.getChildCount();i++){
                                DefaultMutableTreeNode pnode=(DefaultMutableTreeNode)node.getChildAt(i);
				handleSearchedTreePath(pnode);
				if(((RemoteTreeNodeSchema)pnode.getUserObject()).isDirectory())
					search(pnode);	
                        }
		}
	}

	private void handleSearchedTreePath(DefaultMutableTreeNode node){
                TreePath tp=null;
                boolean found=false;
                String s=searchField.getText().trim();
                boolean c=capitalCB.isSelected();
                boolean m=matchCB.isSelected();
                String s1=node.toString();
                // Without the case option both sides are lowercased, so "log" finds "Server.LOG".
                // With Match on, the whole name must be equal; otherwise a substring is enough.
                if(!c){
                	s1=s1.toLowerCase();
                        s=s.toLowerCase();
                }
                if(m)
                	found=s1.equals(s);
                else if(s1.indexOf(s)!=-1)
                	found=true;
                
                if(found)
                	tp=new TreePath(node.getPath());

                // Matches are added to the existing selection, which this code never clears, and
                // each one is expanded and scrolled into view; selectedNode ends as the last match
                // in walk order.
                if(tp!=null){
                        tree.addSelectionPath(tp);
                        tree.expandPath(tp);
                        tree.scrollPathToVisible(tp);
                        RemoteTree.selectedNode=(DefaultMutableTreeNode)tp.getLastPathComponent();
                }
        }

	public void actionPerformed(ActionEvent event){
		Object source=event.getSource();
		
		if(source==cancelButton){
			dispose();
		}
		else if(source==searchButton||source==searchField){
			// Whitespace-only text starts no search. Enter in the field reaches here because the
			// panel registers the dialog as the field's action listener.
			if(searchField.getText().trim().length()>0)
				search(node);
		}
			
	}

	/**
	 * Row 0 holds the label, field and search button; row 1 holds the Match box, a direction panel
	 * given height 2, and Cancel; row 2 holds the case box.
	 */
	class SearchPanel extends XLPanel{

		public SearchPanel(){
			int fill=GridBagConstraints.HORIZONTAL;
			int anchor=GridBagConstraints.WEST;
			int ix=0,iy=0,w=1,h=1,ipadX=0,ipadY=100;

			searchButton.setMnemonic('F');
			searchButton.addActionListener(SearchDialog.this);
			searchField.addActionListener(SearchDialog.this);	
			add(searchLabel,ix++,iy,w,h,fill,anchor,ipadX,ipadY);
			add(searchField,ix++,iy,w,h,fill,anchor,ipadX,ipadY);
			add(searchButton,ix,iy,w,h,fill,anchor,ipadX,ipadY);
			ix=0;
			iy++;
			add(matchCB,ix,iy,w,h,fill,anchor,ipadX,ipadY);

			JPanel panel=new JPanel();
			TitledBorder border=BorderFactory.createTitledBorder(Helper.get("Direction"));
			border.setTitleFont(font);
			panel.setBorder(border);  
			directionBG.add(upRB);
			directionBG.add(downRB);
			upRB.setMnemonic('U');
			downRB.setMnemonic('D');
			panel.add(upRB);
			panel.add(downRB);
			// Both direction buttons are disabled; the walk order in search does not depend on
			// them.
			upRB.setEnabled(false);
			downRB.setEnabled(false);

			add(panel,++ix,iy,w,2,fill,anchor,ipadX,ipadY);

			cancelButton.addActionListener(SearchDialog.this);
			add(cancelButton,++ix,iy,w,h,fill,anchor,ipadX,ipadY);
			ix=0;
			++iy;
			add(capitalCB,ix,iy,w,h,fill,anchor,ipadX,ipadY);
		}
	}

}
