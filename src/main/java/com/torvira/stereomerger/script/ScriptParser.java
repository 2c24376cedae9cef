/*
 * Runs a line-oriented script straight from its tokens, keeping no syntax tree beyond the one each
 * expression builds. parse walks the lines of a CodeContainer from start to end with a
 * ScriptTokenizer. parseStmt sends each statement to a handler for a keyword, an assignment or a
 * call, and each handler leaves the tokenizer on the token after what it consumed. A user function
 * is stored by its line range when it is defined, and it runs in a child parser over the same
 * CodeContainer with its own map of locals. Names the parser maps don't hold fall back to
 * SMScript, and return or endfunction unwind through ReturnException back to parse; setCode must
 * come before parse.
 */
package com.torvira.stereomerger.script;

import com.torvira.stereoimage.filter.GVImage;
import com.torvira.stereomerger.lang.Lang;
import com.torvira.stereomerger.util.SMScript;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A top-level parser has globalVars null. A child created for a call gets the top parser's
 * localVars as its globals, so every function sees the same global scope however deeply calls
 * nest.
 */
public class ScriptParser {

	private CodeContainer code;
	private ScriptTokenizer tok;
	/**
	 * Last line the cursor may reach; a line end hit on or after this line turns the current token
	 * into end of input (9200).
	 */
	private int maxLine;
	private HashMap localVars;
	/**
	 * Null for the top parser; for a child parser it is the top parser's localVars map, shared
	 * rather than copied.
	 */
	private HashMap globalVars;
	private SMScript script;
	/**
	 * The same map object is handed to every child, so a function defined at any depth is callable
	 * everywhere.
	 */
	private HashMap funcs;
	/**
	 * Set just before a ReturnException is thrown and read back by parse when it catches that
	 * exception.
	 */
	private Object retVal;
	private Operator opearators = Operator.operatorPriority;
	/**
	 * Child parser that is running a function call right now; getVar, setVar and hasVariable
	 * delegate to it while it is set.
	 */
	private ScriptParser subParser;
	
	public ScriptParser(SMScript script) {
		localVars =  new HashMap();
		globalVars = null;
		funcs = new HashMap();
		this.script = script;
	}

	/**
	 * Uses the given maps directly, so the parent and the child see each other's changes to
	 * globals and funcs.
	 */
	private ScriptParser(SMScript script, HashMap localVars, HashMap globalVars, HashMap funcs) {
		this.localVars = localVars;
		this.globalVars = globalVars;
		this.funcs = funcs;
		this.script = script;
	}
	
	public void setCode(CodeContainer code) {
		this.code = code;
	}
	
	/**
	 * Returns the value of a return or endfunction, or null when the code runs out or start is
	 * past the last line. The cursor lives in the shared CodeContainer, so the current line moves
	 * as this runs.
	 */
	public Object parse(int start, int end) throws ScriptException {
		if (code.getCodeLineCount() <= start) return null;
		maxLine = end;
		code.setCurrentLine(start);
		tok = new ScriptTokenizer(code.getLine());
		getNextToken();
		while (!tok.isTokenType(9200)) {
			try {
				parseStmt();
			} catch (ReturnException r) {
				return retVal;
			}
			// make sure we are as far as we think we are:
			getNextToken();
		}
		return null;
	}
	
	/**
	 * For a child parser, globalVars is the top parser's locals, so this clears those too.
	 */
	public void reset() {
		if (localVars != null) localVars.clear();
		if (globalVars != null) globalVars.clear();
	}

	/**
	 * A keyword handler runs first, and the switch then acts on whatever token that handler left,
	 * so a trailing line end is consumed here.
	 */
	private void parseStmt()  throws ScriptException, ReturnException {
		if (tok.getToken().isCommand()) parseKeyWord();
		switch (this.tok.getToken().getType()) {
		case 9000: // variable name
			parseAssign();
			break;
		case 9200: // end
			break;
		case 9300: // line end
			tok.readNextToken();
			break;
		case 9600: // function name
			parseFunc();
			break;
		case 9650: // array name
			parseArrayAssign();
			break;
		default:
			this.error("Expected identifier "+this.tok);
		}
	}
	
	/**
	 * A call used as a statement; its result is dropped. The first advance puts the token on '(',
	 * which parseCallFunc expects.
	 */
	private void parseFunc() throws ScriptException {
		String name = (String)tok.getToken().getValue();
		getNextToken();
		parseCallFunc(name);
		getNextToken();
	}
	
	/**
	 * An element write like name[index] = value goes only to script.setVar and never to the
	 * parser's own maps. After the index expression stops on the closing token, the next advance
	 * moves past it.
	 */
	private void parseArrayAssign() throws ScriptException {
		// read Array name
		String name = (String)tok.getToken().getValue();
		getNextToken();
		getNextToken(); // skip '['
		Object index = parseExpr();
		getNextToken();
		// The error text treats token type 11900 as the '=' sign.
		if (!tok.isTokenType(11900)) {
			error("Missing an '='?");
		} else {
			getNextToken();
			Object value = parseExpr();
			try {
				script.setVar(name, index, value);
			} catch (Exception e) {this.error(e.getMessage());}
		}
	}

	private void parseKeyWord() throws ScriptException, ReturnException {
		switch (this.tok.getToken().getType()) {
		case 9700: // if
			parseIf();
			break;
		case 10100: // while
			parseWhile();
			break;
		case 9900: // function
			parseFunctionDef();
			break;
		case 10450: // return
			parseReturn();
			break;
		case 10000: // endfunction
			parseFunctionEnd();
			break;
		case 10460: // increment
			parseIncDec(1.0);
			break;
		case 10461: // decrement
			parseIncDec(-1.0);
			break;
		case 10400: // data type declarations
		case 10425:
		case 10435:
		case 10436:
			parseVarDef();
			break;
		default:
			error("Illegal command");
		}
	}

		/**
		 * Evaluates the expression after the keyword, then unwinds every statement handler up to
		 * the parse call that is running this function.
		 */
		private void parseReturn() throws ScriptException, ReturnException {
			getNextToken();
			retVal = parseExpr();
			throw new ReturnException(this);
		}
		
		/**
		 * Makes Integer 1 the result of the function whose body reached this token.
		 */
		private void parseFunctionEnd() throws ReturnException  {
			retVal = new Integer(1);
			throw new ReturnException(this);
		}

		/**
		 * A name the parser maps hold is updated with its type check; any other name is passed to
		 * script.setVar with a null index.
		 */
		private void parseAssign()  throws ScriptException {
		String variableName = (String)tok.getToken().getValue();
		getNextToken();
		if (!tok.isTokenType(11900)) {
			error("Wrong data type, or maybe missing '='");
		} else {
			getNextToken();
			Object o = parseExpr();
			if (hasVariable(variableName)) {
				setVar(variableName, o);
			} else {
				try {
					script.setVar(variableName, null, o);
				} catch (Exception e) {
					error(e.getMessage());
				}
			}
		}
	}
	
	/**
	 * Functions defined in the script come before those SMScript provides. An exception from
	 * SMScript is turned into a ScriptException that carries line context.
	 */
	public Object callFunction(String name, ArrayList params)
			throws ScriptException {
		Object retVal = null;
		if (funcs.containsKey(name)) {
			ScriptFunction sf = (ScriptFunction) funcs.get(name);
			if (sf.checkParams(params))
				error(Lang.get("Parameters do not match function ") + name);
			// The parameter values become the child's locals, so a parameter shadows a global of
			// the same name.
			HashMap newVars = sf.getParameterValues(params);
			ScriptParser child;
			// ths enables recursion for sub-functions:
			if (globalVars == null)
				// only for functions
				child = new ScriptParser(script, newVars, localVars, funcs);
			else
				// for the main parser:
				child = new ScriptParser(script, newVars, globalVars, funcs);
			// we do not want to run in circles:
			int previousLine = code.getCurrentLine();
			// The child moves the shared current line while it runs. The caller's tokenizer keeps
			// its own copy of the line, so restoring the line number afterwards lets the caller go
			// on mid-line.
			child.setCode(code);
			// we do not want another parser to destroy OUR subparser:
			ScriptParser tempParent = subParser;
			// Saving the old subParser lets nested calls stack up: an inner call swaps in its own
			// child and puts the outer one back when it returns.
			this.subParser = child;
			retVal = child.parse(sf.getFunctionStart() + 1,
					sf.getFunctionEnd() - 1);
			// see above:
			this.subParser = tempParent;
			code.setCurrentLine(previousLine);
		} else {
			try {
				retVal = script.callFunction(name, params);
			} catch (Exception e) {
				error(e.getMessage());
			}
		}
		return retVal;
	}


	/**
	 * Expects the current token to be '('. Each argument expression stops on ',' or ')'. For f(a,
	 * b), a stops on ',' so the loop goes on, and b stops on ')', leaving ')' current; for f() the
	 * first token read is ')' and the list stays empty.
	 */
	private Object parseCallFunc(String name)
		throws  ScriptException {
	
		// expressions could be usefule as parameters
		ArrayList params = new ArrayList(4); // reserve room for 4 parameter
		// see if we have paramaters,, and put them on the stack:
		do {
			getNextToken();
			if (tok.isTokenType(',')) {
				getNextToken();
			} else if (tok.isTokenType(')')) {
				break;
			}
			params.add(parseExpr());
		} while (tok.isTokenType(','));
		return callFunction(name, params);
	}
		
		/**
		 * Only records the function: its header line as the start, each parameter with a default
		 * value, and the line of the 10000 token as the end. The body is skipped without running,
		 * and the token after the end becomes current.
		 */
		private void parseFunctionDef() throws ScriptException {
			ScriptFunction sf = new ScriptFunction();
			sf.setFunctionStart(code.getCurrentLine());
			getNextToken();
			if (!tok.isTokenType(9600)) {
				error("Expected function declaration");
			}
			String functionName = (String)tok.getToken().getValue();
			getNextToken();
			// read parameter declarations
			if (!tok.isTokenType('(')) {
				error("Missing (");
			}
			getNextToken();
			while (!tok.isTokenType(')')) {
				if (!tok.isTokenType(10425) &&
					!tok.isTokenType(10400)) {
						error("Missing data type");
				}
				// A number parameter defaults to 0.0 and a string parameter to "".
				Object params = null;
				if (tok.isTokenType(10425)) {
					params = new Double(0);
				} else if (tok.isTokenType(10400)) {
					params = "";
				}
				getNextToken();
				if (!tok.isTokenType(9000)) {
					error("Expected function parameter name identifier");
				}
				sf.addParameter((String)tok.getToken().getValue(), params);
				getNextToken();
				// The comma between parameters is optional, so parameters may also be separated
				// only by spaces.
				if (tok.isTokenType(',')) getNextToken();
			}
			// skip the function body up to its end:
			while (!tok.isTokenType(10000) && !tok.isTokenType(9200)) {
				getNextToken();
				if (tok.isTokenType(9900)) {
					error("A function in a function is not possible");
				}
			}
			sf.setFunctionEnd(code.getCurrentLine());
			getNextToken();
			funcs.put(functionName, sf);
		}

	/**
	 * Operands are worked out while the tree is built, so function calls in an expression run left
	 * to right before any operator is applied. Parsing stops on the first token no case handles,
	 * such as a line end, ',', ')' or ']', and that token is left current. For a op1 b op2 c the
	 * tree is op1(a, op2(b, c)) when op2 ranks above op1; otherwise it is op2(op1(a, b), c).
	 */
	private Object parseExpr() throws ScriptException {
		// all items (variables, constants, functions) are first put
		// into a tree-like structure, the so called expression tree:
		// (1) 25*3*5+5 --> ((25*3)*5)+5
		// (2) a tree node must be an operator,
		//     all operands must be children
		
		ExpressionNode activeNode = null;

		boolean done = false;
		boolean expectOperand = true;
		boolean unaryMinus = false;
		boolean not = false;
		
		while (!done) {
			switch (tok.getToken().getType()) {
			case 40: // '('
				getNextToken();
				Object val = parseExpr();
				if (not) {
					if (val instanceof Double) {
						val = new Double(((Double)val).doubleValue() != 0 ? 0 : 1);
						not = false;
					} else this.error("Type mismatch for !");
				}
				if (unaryMinus) {
					if (val instanceof Double) {
						val = new Double(-((Double)val).doubleValue());
						unaryMinus = false;
					} else this.error("Type mistmatch for unary -");
				}
				// The whole parenthesised part collapses into one value leaf; the ')' that ended
				// the inner call is stepped over by the read at the bottom of the loop.
				ExpressionNode node = new ExpressionNode(ExpressionNode.E_VAL, val);
				if (activeNode != null) {
					if (activeNode.getLeftNode() == null) {
						activeNode.setLeftNode(node);
						node.setParentNode(activeNode);
						activeNode = node;
					} else if (activeNode.getRightNode() == null) {
						activeNode.setRightNode(node);
						node.setParentNode(activeNode);
						activeNode = node;
					}
				} else {
					activeNode = node;
				}
				expectOperand = false;
				break;
			case 9000: // variable name
			case 9150: // number
			case 9500: // string
			case 9600: // function name
			case 9650: // array name
			case 9675: // new script object
				// Two operands in a row, such as a b, are rejected here.
				if (!expectOperand) {
					error("Expected Operator");
				} else {
					Object value = null;
					ExpressionNode node1 = new ExpressionNode(ExpressionNode.E_VAL, null);
					switch(tok.getToken().getType()) {
					case 9150:
						value = tok.getToken().getValue();
						break;
					case 9500:
						value = tok.getToken().getValue();
						break;
					case 9600:
						String fname = (String)tok.getToken().getValue();
						getNextToken();
						value = parseCallFunc(fname);
						break;
					case 9000:
						// Parser variables come first; other names are read from SMScript with a
						// null index.
						if (hasVariable((String)tok.getToken().getValue())) {
							value = this.getVar((String)tok.getToken().getValue());
						} else {
							try {
								value = script.getVarEntry((String)tok.getToken().getValue(), null);
							} catch (Exception e) {error(e.getMessage());}
						}
						break;
					case 9650:
						String arrayName = (String)tok.getToken().getValue();
						// After the index expression the token that stopped it is current, and the
						// read at the bottom of the loop moves past it.
						getNextToken(); // skip array name
						getNextToken(); // skip initial "["
						Object index = parseExpr();
						try {
							value = script.getVarEntry(arrayName, index);
						} catch (Exception e) {error(e.getMessage());}
						break;
					case 9675:
						// when we for instance create a list which
						// is to be given as parameter to a function
						value = new ScriptObject(null);
						break;
					}
					// Not operation:
					if (not) {
						if (value instanceof Double) {
							if (((Double)value).doubleValue() != 0)
								value = new Double(0);
							else
								value = new Double(1);
							not = false;
						} else {
							this.error("Type mismatch for !");
						}
					}
					// unary minus operation:
					if (unaryMinus) {
						if (value instanceof Double) {
							value = new Double(-((Double)value).doubleValue());
							unaryMinus = false;
						} else this.error("Type mistmatch for unary -");
					}
					node1.setValue(value);
					if (activeNode != null) {
						if (activeNode.getLeftNode() == null) {
							activeNode.setLeftNode(node1);
							node1.setParentNode(activeNode);
							activeNode = node1;
						} else if (activeNode.getRightNode() == null) {
							activeNode.setRightNode(node1);
							node1.setParentNode(activeNode);
							activeNode = node1;
						}
					} else activeNode = node1;
					expectOperand = false;
				}
				break;
			// all operators:
			case 10500:
			case 10600:
			case 10700:
			case 10800:
			case 10850:
			case 10901:
			case 11001:
			case 11101:
			case 11201:
			case 11300:
			case 11500:
			case 11600:
			case 11700:
			case 11801:
				// Repeating a prefix only sets its flag again, so --x negates x once.
				if (expectOperand) {
					// '-' and '!' in front of an operand are unary
					if (tok.isTokenType(10600))
						unaryMinus = true;
					else if (tok.isTokenType(11801))
						not = true;
					else
						error("Expected Expression");
					break;
				}
				// locate operator at the right place
				ExpressionNode opNode = new ExpressionNode(ExpressionNode.E_OP, new Integer(tok.getToken().getType()));
				// activeNode is always an operand leaf here, because an operator is accepted only
				// when an operand is not expected.
				if (activeNode.getParentNode() != null) {
					// check for priority:
					if(opearators.getPrio(tok.getToken().getType()) <= opearators.getPrio(
								(Integer)activeNode.getParentNode().getValue())) {
						// put the newly inserted opNode node "between" the highest ancestor of
						// equal or higher priority and its parent node
						ExpressionNode target = activeNode.getParentNode();
						// The new operator climbs past every ancestor whose priority is at least
						// its own, which makes equal priorities group to the left.
						while (target.getParentNode() != null && opearators.getPrio(tok.getToken().getType()) <= opearators.getPrio(
								(Integer)target.getParentNode().getValue()))
							target = target.getParentNode();
						opNode.setParentNode(target.getParentNode());
						opNode.setLeftNode(target);
						if (target.getParentNode() != null)
							target.getParentNode().setRightNode(opNode);
						target.setParentNode(opNode);
						activeNode = opNode; 
					} else {
						// put opNode at right of activeNode's parent node
						activeNode.getParentNode().setRightNode(opNode);
						opNode.setLeftNode(activeNode);
						opNode.setParentNode(activeNode.getParentNode());
						activeNode.setParentNode(opNode);
						activeNode = opNode;
					}
				} else {
					opNode.setLeftNode(activeNode);
					activeNode.setParentNode(opNode);
					activeNode = opNode;
				}
				expectOperand = true;
				break;
			default:
				done = true;
				break;
			} // switch
			// readNextToken, not getNextToken, is used, so an expression never spreads past its
			// own line.
			if (!done) tok.readNextToken();
		} // while
		// error always throws, so the climb to the root never starts from null.
		if (activeNode == null) {
			error("Missing Expression");
		}
		// up to the root node
		while (activeNode.getParentNode() != null) activeNode = activeNode.getParentNode();
		return evalETree(activeNode);
	}
	
	/**
	 * Evaluates left before right after the leaves already hold values; only the operator is
	 * applied here.
	 */
	private Object evalETree(ExpressionNode node) throws ScriptException {
		if (node.getType() == ExpressionNode.E_VAL) {
			return node.getValue();
		}
		Object val1 = evalETree(node.getLeftNode());
		Object val2 = evalETree(node.getRightNode());
		return Operator.evaluate(((Integer)node.getValue()).intValue(), val1, val2);
	}
	
	/**
	 * The condition must give an Integer, or the cast fails and is reported. If the token after
	 * the condition is not a line end, the rest of the line is a one-line body: it runs when the
	 * condition is nonzero and is skipped to the line end otherwise. Otherwise a block follows.
	 */
	private void parseIf() throws ScriptException, ReturnException {
		boolean elseDone = false;
		// parse expression to evaluate
		getNextToken();
		Integer result;
		try {
			result = (Integer) parseExpr();
		} catch (ClassCastException cce) {
			this.error("If condition needs to be Integer");
			// this code is never run!!
			return;
		}
		// the next must be a line end, but it might
		// be that a single command line is given!
		if (!tok.isTokenType(9875)) {
			getNextToken();
			if (!tok.isTokenType(9300)) {
				if (result.intValue() != 0) {
					parseStmt();
				} else {
					while (!tok.isTokenType(9300)) getNextToken();
				}
				elseDone = true;
			}
		}
		if (!elseDone) {
			if (result.intValue() != 0) {
				getNextToken();
				while (!tok.isTokenType(9800) &&
						!tok.isTokenType(9850) &&
						!tok.isTokenType(9200)) {
					parseStmt();
					getNextToken();
				}
				if (tok.isTokenType(9850)) {
					// Skips the unused section by depth: each 9700 adds one, each 9800 takes one
					// away, and a 9875 not followed by a line end takes one away because a
					// one-line if needs no closing token. pushBack hands the peeked token out
					// again. A nested if inside the section moves the depth 1, 2, 1 and then to 0
					// at the outer closing token.
					int numIf = 1;
					do {
						getNextToken();
						if (tok.isTokenType(9700)) numIf++;
						else if (tok.isTokenType(9200)) error("Missing endif");
						else if (tok.isTokenType(9800)) numIf--;
						if(tok.isTokenType(9875)){
							getNextToken();
							if (!tok.isTokenType(9300)) numIf--;
							tok.pushBack();
						}
					} while (numIf > 0);
					getNextToken();
				} else {
					getNextToken();
				}
			} else {
				// result is false --> we have to go to 'else' or endif:
				int numIf = 1;
				do {
					getNextToken();
					if (tok.isTokenType(9700)) numIf++;
					else if (tok.isTokenType(9200)) error("Missing endif");
					else if (tok.isTokenType(9800)) numIf--;
					else if (tok.isTokenType(9850) && numIf == 1) numIf--;
					if(tok.isTokenType(9875)){
						getNextToken();
						if (!tok.isTokenType(9300)) numIf--;
						tok.pushBack();
					}
				} while (numIf > 0);
				if (tok.isTokenType(9850)) {
					getNextToken();
					// Steps past the 9850 token and the token after it before running the section.
					getNextToken();
					while (!tok.isTokenType(9800)) {
						parseStmt();
						getNextToken();
					}
					getNextToken();
				}
				else {
					getNextToken();
				}
			}
		}
	}
	
	/**
	 * The condition is checked before every pass. After each pass the tokenizer is moved back to
	 * the header line and the condition is parsed again. Once the condition is zero, a depth count
	 * that nested whiles raise finds the matching 10200.
	 */
	private void parseWhile() throws ScriptException, ReturnException {
		// we need the linenumber:
		int currentLine = code.getCurrentLine();
		getNextToken();
		// parse expression to evaluate
		Integer result = (Integer) parseExpr();
		getNextToken(); // skip line end
		while (result.intValue() != 0) {
			// parse until endwhile
			while (!tok.isTokenType(10200) && !tok.isTokenType(9200)) {
				parseStmt();
				getNextToken();
			}
			code.setCurrentLine(currentLine);
			// Restarts the tokenizer at the first character of the header line, so the next
			// advance moves past the keyword to the condition.
			resetTokens();
			getNextToken();
			result = (Integer) parseExpr();
			getNextToken();
		}
		// move behind the "endwhile"
		int numWhile = 1;
		do {
			getNextToken();
			if (tok.isTokenType(10100)) numWhile++;
			if (tok.isTokenType(10200)) numWhile--;
			if (tok.isTokenType(9200)) error("missing endwhile");
		} while (numWhile > 0);
		getNextToken();
	}
	
	/**
	 * Works only on Double values the parser maps hold; a name known only to SMScript reads as
	 * null and is rejected. Decrementing x = 2.0 stores 1.0.
	 */
	private void parseIncDec(double value) throws ScriptException {
		getNextToken();
		if (!tok.isTokenType(9000))
			error("Expected variable name identifier,");
		
		String name = (String)tok.getToken().getValue();
		Object obj = getVar(name);
		if (obj instanceof Double) {
			double val = ((Double)obj).doubleValue();
			val += value;
			setVar(name, new Double(val));
		} else this.error("Expected numeric variable");
		getNextToken();
	}
	
	/**
	 * Handles lists like number a, b = 3. Each name gets a default for its type in the current
	 * scope (string "", number 0.0, an empty ScriptObject or a 1x1 GVImage), and an initializer
	 * then goes through setVar with its type check. The loop runs until the line end.
	 */
	private void parseVarDef()  throws ScriptException {
		Object value;
		int tokenType = tok.getToken().getType();
		do {
			this.getNextToken();
			if (!tok.isTokenType(9000))
				error("Expected variable name identifier,");
			String varName = (String)tok.getToken().getValue();
			switch(tokenType) {
			case 10400: // string
				addVar(varName, "");
				break;
			case 10425: // number
				addVar(varName, new Double(0));
				break;
			case 10435: // script object
				addVar(varName, new ScriptObject());
				break;
			case 10436: // image
				addVar(varName, new GVImage(1,1));
				break;
			} 
			getNextToken();
			// see if we have an assignment operator:
			if (tok.isTokenType(11900)) {
				getNextToken();
				value = parseExpr();
				setVar(varName, value);
			} else {
				if (!tok.isTokenType(',') && !tok.isTokenType(9300))
					error("Expected ','");
			}
		} while (!tok.isTokenType(9300));
	}
	
	/**
	 * Always throws. The message shows the current token and the lines before, at and after the
	 * current line, with the current line marked.
	 */
	private void error(String msg)  throws ScriptException {
		StringBuffer buf = new StringBuffer(msg);
		int line = code.getCurrentLine();
		buf.append("\n");
		buf.append("at line ").append(line).append(" ");
		buf.append("near '").append(tok.toString()).append("'.");
		buf.append("\n");
		buf.append("...\n");
		buf.append("Line ");
		buf.append(line-1);
		buf.append(":  ");
		buf.append(code.getLine(line-1));
		buf.append("\n");
		buf.append("Line ");
		buf.append(line);
		buf.append(":>>");
		buf.append(code.getLine(line));
		buf.append("<<");
		buf.append("\n");
		buf.append("Line ");
		buf.append(line+1);
		buf.append(":  ");
		buf.append(code.getLine(line+1));
		buf.append("\n");
		buf.append("...\n\n");
		throw new ScriptException(buf.toString());
	}

	private void getNextToken() {
		if (tok.isTokenType(9300)  && code.getCurrentLine() < this.maxLine) {
			code.setCurrentLine(code.getCurrentLine()+1);
			tok.setString(code.getLine());
			tok.readNextToken();
		} else if (tok.isTokenType(9300)  && code.getCurrentLine() >= this.maxLine) {
			tok.setEOF();
		} else tok.readNextToken();
	}
	
	private void resetTokens() {
		tok.setString(code.getLine());
		tok.readNextToken();
	}
	
	/**
	 * Checks this scope only, so a local may shadow a global of the same name.
	 */
	void addVar(String varName, Object varValue) throws ScriptException {
		if (localVars.containsKey(varName)) {
			error("Already defined in this scope: " + varName);
		}
		// add in current scope.
		localVars.put(varName, varValue);
	}
	
	/**
	 * Looks at locals, then globals, and gives null for any name only SMScript holds.
	 */
	public Object getVar(String varName) {
		if (this.subParser != null) {
			return subParser.getVar(varName);
		}
		if (localVars.containsKey(varName)) {
			return localVars.get(varName);
		} else {
			if (globalVars != null && globalVars.containsKey(varName)) {
				return globalVars.get(varName);
			}
		}
		return null;
	}

	/**
	 * Null is rejected. A local must keep its class, except that a ScriptObject variable wraps a
	 * new value when it is empty or already wraps that value's class. A global must keep its exact
	 * class.
	 */
	public void setVar(String varName, Object o) throws ScriptException {
		if (o == null) {
			this.error("set variable "+varName+" with null value");
		}
		if (this.subParser != null) {
			subParser.setVar(varName, o);
		} else {
			if (localVars.containsKey(varName)) {
				Object obj = localVars.get(varName);
				if (o.getClass() != obj.getClass()) {
					// special case, when someone wants to save an Object into list or vice versa:
					if (obj instanceof ScriptObject) {
						if (((ScriptObject)obj).getObject() == null) {
							o = new ScriptObject(o);
						} else if (((ScriptObject)obj).getObject().getClass() == o.getClass()) {
							o = new ScriptObject(o);
						} else if (o == null) {
							o = new ScriptObject(null);
						} else {
							this.error("Incompatible types");
						}
					} else error("Incompatible types");
				}
				// The key is removed and put again so the map holds the new value under the same
				// name.
				localVars.remove(varName);
				localVars.put(varName, o);
			} else {
				if (globalVars.containsKey(varName)) {
					Object obj = globalVars.get(varName);
					if (o.getClass() == obj.getClass()) {
						globalVars.remove(varName);
						globalVars.put(varName, o);
					} else error("Incompatible types");
				}
			}
		}
	}
	
	public boolean hasVariable(String varName) {
		if (this.subParser != null) {
			return subParser.hasVariable(varName);
		} else if (globalVars == null) {
			return localVars.containsKey(varName);
		} else {
			return localVars.containsKey(varName) ||
				globalVars.containsKey(varName);
		}
	}

	/**
	 * Carries no value; parse reads the result from the parser's retVal.
	 */
	static class ReturnException extends Exception {
		private final ScriptParser parser;
		ReturnException(ScriptParser parser) {
			this.parser = parser;
		}
	}

}
