/*
 * Tree-list node built only through three factories, since the constructor is private.
 * createParentNode adds an empty child Vector, createSubNode links the node to a parent, and
 * createNormalNode makes a node with neither; each factory turns null text into an empty string.
 */
package com.tencent.gqq2008.ui.util;

import android.graphics.Bitmap;

import java.util.Vector;

public class TreeNode {
  private TreeNode() {
  }

  public String text;

  public Bitmap ico;

  /**
   * Only createParentNode allocates this, so it is null on sub and normal nodes.
   */
  public Vector childrens;

  public TreeNode parent;

  public Object data;

  public static final int TYPE_PARENT_NODE = 0;

  public static final int TYPE_SUB_NODE = 1;

  public static final int TYPE_NORMAL_NODE = 2;

  public int type;

  public boolean isExtend = false;

  public static TreeNode createParentNode(String aText, Bitmap aIco, Object userData) {
    TreeNode node = new TreeNode();
    node.text = aText == null ? "" : aText;
    node.ico = aIco;
    node.data = userData;
    node.type = TYPE_PARENT_NODE;
    node.childrens = new Vector();
    return node;
  }

  /**
   * Sets only the back link: the node is not added to p.childrens, so the caller must add it to
   * keep both directions in step.
   */
  public static TreeNode createSubNode(String aText, Bitmap aIco, Object userData, TreeNode p) {
    TreeNode node = new TreeNode();
    node.text = aText == null ? "" : aText;
    node.ico = aIco;
    node.data = userData;
    node.type = TYPE_SUB_NODE;
    node.parent = p;
    return node;
  }

  public static TreeNode createNormalNode(String aText, Bitmap aIco, Object userData) {
    TreeNode node = new TreeNode();
    node.text = aText == null ? "" : aText;
    node.ico = aIco;
    node.data = userData;
    node.type = TYPE_NORMAL_NODE;
    return node;
  }
}
