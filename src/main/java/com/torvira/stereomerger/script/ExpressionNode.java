/*
 * Holds one tree node: its kind, a value that can change after creation, and left, right and
 * parent links; each link is set on its own, so setting a child does not set that child's parent.
 */
package com.torvira.stereomerger.script;

/**
 * A node of an expression tree: an evaluated operand (E_VAL) or an operator token code (E_OP).
 */
public class ExpressionNode {
	public static final int E_VAL = 0;
	public static final int E_OP = 1;

	/**
	 * One of E_VAL or E_OP, set once by the constructor.
	 */
	private final int type;
	private Object value;
	private ExpressionNode leftNode;
	private ExpressionNode rightNode;
	private ExpressionNode parentNode;

	public ExpressionNode(int type, Object value) {
		this.type = type;
		this.value = value;
	}

	public int getType() {
		return type;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public ExpressionNode getLeftNode() {
		return leftNode;
	}

	public void setLeftNode(ExpressionNode node) {
		leftNode = node;
	}

	public ExpressionNode getRightNode() {
		return rightNode;
	}

	public void setRightNode(ExpressionNode node) {
		rightNode = node;
	}

	public ExpressionNode getParentNode() {
		return parentNode;
	}

	public void setParentNode(ExpressionNode node) {
		parentNode = node;
	}
}
