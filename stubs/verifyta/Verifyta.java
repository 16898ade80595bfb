/*
 * Stand-in for UPPAAL's verifyta, the command-line model checker that QueryUPPAALImpl runs for every
 * question of the Query tab. It reads the network of timed automata (UPPAAL XML) written by the
 * generator or the custom automaton editor and a query file of E<> / A[] properties, explores the
 * reachable states in integer time, and prints one verdict line per property; with -t, when the file
 * holds a single E<> property that is satisfied, a witness trace follows the verdict.
 *
 * Usage: verifyta [-o N] [-t N] [-q] [-s] [-T] ... MODEL.xml QUERIES.q (of the options only -t
 * matters). Semantics: one integer clock value per clock, time advances by unit steps (all clocks at
 * once) when no process is in an urgent or committed location and every invariant still holds;
 * broadcast channels, committed and urgent locations, selects and bounded ints as in UPPAAL. The
 * reachable states are explored once per model and property variables; the reachable values of the
 * global variables and of the clocks the properties read are kept, with a witness path for each, in a
 * cache file under java.io.tmpdir, so that the many runs the launcher makes on one file explore once.
 * Integer time under-approximates dense time: where events less than one time unit apart matter, an
 * E<> property found NOT satisfied, or an A[] property found satisfied, may be wrong.
 */
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for UPPAAL's verifyta: parses the model and the properties, explores, answers.
 */
public final class Verifyta {

	/** A syntax error, an unsupported construct or a fault while running the model. */
	static final class Fault extends RuntimeException {
		private static final long serialVersionUID = 1L;

		Fault(final String _message) {
			super(_message, null, false, false);
		}
	}

	/** An integer expression over a state vector and the values of the edge's select variables. */
	interface Ex {
		int ev(int[] _s, int[] _sel);
	}

	/** Receives each successor state and the moving edges (process, edge index pairs; null for a delay). */
	interface Sink {
		void accept(int[] _s, int[] _moves);
	}

	/** A declared name: kind 'i' int, 'b' bool, 'c' clock, 'k' constant, 'h' channel, 's' select. */
	static final class Sym {
		final String name;
		final char kind;
		int slot;
		int lo;
		int hi;
		boolean broadcast;

		Sym(final String _name, final char _kind) {
			name = _name;
			kind = _kind;
		}
	}

	/** A parsed expression: its code, and its value when it is constant. */
	record E(Ex f, Integer k) {
	}

	/** One assignment of an update: target, operator (":=", "+=", "-=", "++", "--") and value. */
	record Asg(Sym to, String op, Ex e) {
	}

	/** One receiving edge with its select values. */
	record Pick(int q, Edge e, int[] sel) {
	}

	/** A transition of a template. */
	static final class Edge {
		int index;
		int src;
		int dst;
		int[] selLo = new int[0];
		int[] selHi = new int[0];
		Ex guard;
		Sym chan;
		boolean send;
		Asg[] upd = new Asg[0];
		final BitSet reads = new BitSet();
		final BitSet resets = new BitSet();
	}

	/** A template, instantiated once as the process of the same name. */
	static final class Tpl {
		String name;
		final Map<String, Sym> locals = new HashMap<>();
		final List<Integer> clocks = new ArrayList<>();
		String[] locIds;
		Ex[] inv;
		BitSet[] invReads;
		/** Whether the invariant reads anything but the template's own clocks. */
		boolean[] invShared;
		char[] type;
		final List<Edge> edges = new ArrayList<>();
		Edge[][] out;
		/** Per location and channel number, the receiving edges (null when none). */
		Edge[][][] recv;
		int[][] dead;
	}

	// ------------------------------------------------------------------------------------------
	// Lexer and expression parser
	// ------------------------------------------------------------------------------------------

	private static final List<String> OPS2 = List.of(":=", "==", "!=", "<=", ">=", "&&", "||", "++", "--", "+=",
	        "-=");

	private static boolean idChar(final char _c, final boolean _first) {
		return _c >= 'a' && _c <= 'z' || _c >= 'A' && _c <= 'Z' || _c == '_' || !_first && _c >= '0' && _c <= '9';
	}

	static List<String> lex(final String _text) {
		final List<String> t = new ArrayList<>();
		final int n = _text.length();
		int i = 0;
		while (i < n) {
			final char c = _text.charAt(i);
			int j = i + 1;
			if (Character.isWhitespace(c)) {
				i = j;
				continue;
			} else if (_text.startsWith("//", i)) {
				j = _text.indexOf('\n', i);
				i = j < 0 ? n : j;
				continue;
			} else if (_text.startsWith("/*", i)) {
				j = _text.indexOf("*/", i + 2);
				if (j < 0) {
					throw new Fault("unterminated comment");
				}
				i = j + 2;
				continue;
			} else if (idChar(c, true) || c >= '0' && c <= '9') {
				while (j < n && idChar(_text.charAt(j), false)) {
					j++;
				}
			} else if (i + 1 < n && OPS2.contains(_text.substring(i, i + 2))) {
				j = i + 2;
			} else if ("()[],;:.!?<>=+-*/%".indexOf(c) < 0) {
				throw new Fault("unexpected character '" + c + "'");
			}
			t.add(_text.substring(i, j));
			i = j;
		}
		return t;
	}

	/** Recursive descent over one label, declaration block or property. */
	final class Parser {
		private final List<String> t;
		private int p;
		/** Select variables of the edge, then the template's own names; globals come last. */
		private final Map<String, Sym> sel;
		private final Map<String, Sym> loc;
		/** Properties may name Process.variable. */
		private final boolean query;
		/** Clock slots, and all variable and clock slots, read by what was parsed. */
		final BitSet reads = new BitSet();
		final BitSet refs = new BitSet();

		Parser(final String _text, final Map<String, Sym> _sel, final Map<String, Sym> _loc, final boolean _query) {
			t = lex(_text);
			sel = _sel;
			loc = _loc;
			query = _query;
		}

		boolean done() {
			return p >= t.size();
		}

		boolean at(final String _tok) {
			return p < t.size() && t.get(p).equals(_tok);
		}

		boolean eat(final String _tok) {
			if (at(_tok)) {
				p++;
				return true;
			}
			return false;
		}

		void expect(final String _tok) {
			if (!eat(_tok)) {
				throw new Fault("expected '" + _tok + "' " + where());
			}
		}

		String where() {
			return p < t.size() ? "at '" + t.get(p) + "'" : "at end";
		}

		String ident() {
			if (done() || !idChar(t.get(p).charAt(0), true)) {
				throw new Fault("expected a name " + where());
			}
			return t.get(p++);
		}

		void end() {
			if (!done()) {
				throw new Fault("unexpected " + where());
			}
		}

		int constant() {
			final E e = or();
			if (e.k() == null) {
				throw new Fault("constant expected " + where());
			}
			return e.k();
		}

		E or() {
			E a = and();
			while (eat("||") || eat("or")) {
				a = bin("||", a, and());
			}
			return a;
		}

		E and() {
			E a = neg();
			while (eat("&&") || eat("and")) {
				a = bin("&&", a, neg());
			}
			return a;
		}

		E neg() {
			return eat("not") ? bin("!", neg(), null) : cmp();
		}

		E cmp() {
			final E a = sum();
			for (final String o : List.of("==", "!=", "<=", ">=", "<", ">")) {
				if (eat(o)) {
					return bin(o, a, sum());
				}
			}
			return a;
		}

		E sum() {
			E a = prod();
			while (at("+") || at("-")) {
				a = bin(t.get(p++), a, prod());
			}
			return a;
		}

		E prod() {
			E a = unary();
			while (at("*") || at("/") || at("%")) {
				a = bin(t.get(p++), a, unary());
			}
			return a;
		}

		E unary() {
			if (eat("-")) {
				return bin("neg", unary(), null);
			}
			return eat("!") ? bin("!", unary(), null) : atom();
		}

		E atom() {
			if (done()) {
				throw new Fault("unexpected end");
			}
			final String x = t.get(p++);
			if (x.equals("(")) {
				final E e = or();
				expect(")");
				return e;
			} else if (x.charAt(0) >= '0' && x.charAt(0) <= '9') {
				try {
					final int v = Integer.parseInt(x);
					return new E((s, q) -> v, v);
				} catch (final NumberFormatException e) {
					throw new Fault("bad number '" + x + "'");
				}
			} else if (x.equals("true") || x.equals("false")) {
				final int v = x.equals("true") ? 1 : 0;
				return new E((s, q) -> v, v);
			} else if (!idChar(x.charAt(0), true)) {
				throw new Fault("unexpected '" + x + "'");
			}
			Sym s;
			// Only a process's declared variables and clocks may follow the dot; a location test
			// such as Process.location, which UPPAAL accepts in a property, gives an unknown
			// identifier fault here.
			if (query && eat(".")) {
				final String m = ident();
				final Tpl owner = byName.get(x);
				s = owner == null ? null : owner.locals.get(m);
				if (s == null) {
					throw new Fault("unknown identifier '" + x + "." + m + "'");
				}
			} else {
				s = sel != null ? sel.get(x) : null;
				s = s == null && loc != null ? loc.get(x) : s;
				s = s == null ? globals.get(x) : s;
				if (s == null) {
					throw new Fault("unknown identifier '" + x + "'");
				}
			}
			final int slot = s.slot;
			switch (s.kind) {
			case 'k':
				return new E((st, q) -> slot, slot);
			case 's':
				return new E((st, q) -> q[slot], null);
			case 'h':
				throw new Fault("channel '" + x + "' used in an expression");
			default:
				refs.set(slot);
				if (s.kind == 'c') {
					reads.set(slot);
				}
				return new E((st, q) -> st[slot], null);
			}
		}
	}

	/** Combines operands; constant operands are folded at once. */
	static E bin(final String _op, final E _a, final E _b) {
		final Ex a = _a.f();
		final Ex b = _b == null ? null : _b.f();
		final Ex f = switch (_op) {
		case "+" -> (s, q) -> a.ev(s, q) + b.ev(s, q);
		case "-" -> (s, q) -> a.ev(s, q) - b.ev(s, q);
		case "*" -> (s, q) -> a.ev(s, q) * b.ev(s, q);
		case "/" -> (s, q) -> a.ev(s, q) / nonZero(b.ev(s, q));
		case "%" -> (s, q) -> a.ev(s, q) % nonZero(b.ev(s, q));
		case "==" -> (s, q) -> a.ev(s, q) == b.ev(s, q) ? 1 : 0;
		case "!=" -> (s, q) -> a.ev(s, q) != b.ev(s, q) ? 1 : 0;
		case "<" -> (s, q) -> a.ev(s, q) < b.ev(s, q) ? 1 : 0;
		case "<=" -> (s, q) -> a.ev(s, q) <= b.ev(s, q) ? 1 : 0;
		case ">" -> (s, q) -> a.ev(s, q) > b.ev(s, q) ? 1 : 0;
		case ">=" -> (s, q) -> a.ev(s, q) >= b.ev(s, q) ? 1 : 0;
		case "&&" -> (s, q) -> a.ev(s, q) != 0 && b.ev(s, q) != 0 ? 1 : 0;
		case "||" -> (s, q) -> a.ev(s, q) != 0 || b.ev(s, q) != 0 ? 1 : 0;
		case "!" -> (s, q) -> a.ev(s, q) == 0 ? 1 : 0;
		default -> (s, q) -> -a.ev(s, q);
		};
		if (_a.k() != null && (_b == null || _b.k() != null)) {
			final int v = f.ev(null, null);
			return new E((s, q) -> v, v);
		}
		return new E(f, null);
	}

	private static int nonZero(final int _v) {
		if (_v == 0) {
			throw new Fault("division by zero");
		}
		return _v;
	}

	// ------------------------------------------------------------------------------------------
	// Model
	// ------------------------------------------------------------------------------------------

	final Map<String, Sym> globals = new HashMap<>();
	final Map<String, Tpl> byName = new LinkedHashMap<>();
	Tpl[] procs;
	/** Initial values of all slots: one location slot per process, then variables and clocks. */
	final List<Integer> init = new ArrayList<>();
	final List<Integer> clocks = new ArrayList<>();
	/** Variables and clocks as the trace prints them: label, slot. */
	final List<Object[]> shownVars = new ArrayList<>();
	final List<Object[]> shownClocks = new ArrayList<>();
	/** Channels are numbered in declaration order. */
	int channels;

	/** An XML element as far as the model needs it: tag, attributes, child elements, own text. */
	static final class X {
		final String tag;
		final Map<String, String> attrs = new HashMap<>();
		final List<X> kids = new ArrayList<>();
		final StringBuilder text = new StringBuilder();

		X(final String _tag) {
			tag = _tag;
		}
	}

	/**
	 * Reads well-formed XML: elements, attributes, text with the predefined and numeric entities,
	 * CDATA; the prolog, DOCTYPE (never fetched), comments and processing instructions are skipped.
	 */
	static X xml(final String _s) {
		final List<X> open = new ArrayList<>();
		X root = null;
		int i = 0;
		while (i < _s.length()) {
			final int lt = _s.indexOf('<', i) < 0 ? _s.length() : _s.indexOf('<', i);
			if (!open.isEmpty()) {
				open.get(open.size() - 1).text.append(decode(_s.substring(i, lt)));
			} else if (!_s.substring(i, lt).isBlank()) {
				throw new Fault("model file: text outside the root element");
			}
			if (lt == _s.length()) {
				break;
			}
			if (_s.startsWith("<!--", lt)) {
				i = after(_s, "-->", lt);
			} else if (_s.startsWith("<![CDATA[", lt) && !open.isEmpty()) {
				i = after(_s, "]]>", lt);
				open.get(open.size() - 1).text.append(_s, lt + 9, i - 3);
			} else if (_s.startsWith("<?", lt)) {
				i = after(_s, "?>", lt);
			} else if (_s.startsWith("<!", lt)) {
				final int b = _s.indexOf('[', lt);
				i = b >= 0 && b < _s.indexOf('>', lt) ? after(_s, "]", b) : lt;
				i = after(_s, ">", i);
			} else if (_s.startsWith("</", lt)) {
				i = after(_s, ">", lt);
				if (open.isEmpty() || !open.remove(open.size() - 1).tag.equals(_s.substring(lt + 2, i - 1).strip())) {
					throw new Fault("model file: mismatched end tag");
				}
			} else {
				int j = lt + 1;
				while (j < _s.length() && " \t\r\n/>".indexOf(_s.charAt(j)) < 0) {
					j++;
				}
				final X e = new X(_s.substring(lt + 1, j));
				while (true) {
					while (j < _s.length() && Character.isWhitespace(_s.charAt(j))) {
						j++;
					}
					if (_s.startsWith(">", j) || _s.startsWith("/>", j)) {
						break;
					}
					final int eq = _s.indexOf('=', j);
					final int q = eq < 0 ? -1 : _s.indexOf(_s.charAt(eq + 1), eq + 2);
					if (q < 0 || "\"'".indexOf(_s.charAt(eq + 1)) < 0) {
						throw new Fault("model file: bad attribute in <" + e.tag + ">");
					}
					e.attrs.put(_s.substring(j, eq).strip(), decode(_s.substring(eq + 2, q)));
					j = q + 1;
				}
				if (root == null) {
					root = e;
				} else if (open.isEmpty()) {
					throw new Fault("model file: several root elements");
				} else {
					open.get(open.size() - 1).kids.add(e);
				}
				if (_s.startsWith(">", j)) {
					open.add(e);
				}
				i = after(_s, ">", j);
			}
		}
		if (root == null || !open.isEmpty()) {
			throw new Fault("model file: not well-formed XML");
		}
		return root;
	}

	private static int after(final String _s, final String _end, final int _from) {
		final int i = _s.indexOf(_end, _from);
		if (i < 0) {
			throw new Fault("model file: not well-formed XML");
		}
		return i + _end.length();
	}

	private static String decode(final String _t) {
		final StringBuilder b = new StringBuilder();
		int i = 0;
		for (int a; (a = _t.indexOf('&', i)) >= 0; i = _t.indexOf(';', a) + 1) {
			b.append(_t, i, a);
			final String n = _t.substring(a + 1, Math.max(a + 1, _t.indexOf(';', a)));
			final int k = List.of("lt", "gt", "amp", "quot", "apos").indexOf(n);
			if (k >= 0) {
				b.append("<>&\"'".charAt(k));
			} else if (n.matches("#[0-9]+|#x[0-9a-fA-F]+")) {
				b.appendCodePoint(n.charAt(1) == 'x' ? Integer.parseInt(n.substring(2), 16) : Integer.parseInt(n.substring(1)));
			} else {
				throw new Fault("model file: unknown entity &" + n + ";");
			}
		}
		return b.append(_t.substring(i)).toString();
	}

	private static List<X> children(final X _e, final String _tag) {
		final List<X> l = new ArrayList<>();
		for (final X c : _e.kids) {
			if (c.tag.equalsIgnoreCase(_tag)) {
				l.add(c);
			}
		}
		return l;
	}

	private static String text(final X _e, final String _tag) {
		final List<X> l = children(_e, _tag);
		return l.isEmpty() ? "" : l.get(0).text.toString().strip();
	}

	private static String label(final X _e, final String... _kinds) {
		for (final X l : children(_e, "label")) {
			if (Arrays.asList(_kinds).contains(l.attrs.getOrDefault("kind", "").toLowerCase())) {
				return l.text.toString().strip();
			}
		}
		return "";
	}

	private static String ref(final X _e, final String _tag) {
		final List<X> l = children(_e, _tag);
		return l.isEmpty() ? null : l.get(0).attrs.get("ref");
	}

	private int slot(final int _value) {
		init.add(_value);
		return init.size() - 1;
	}

	/** Reads the model: global declarations, the processes of the system line, their templates. */
	Verifyta(final byte[] _xml) {
		final X nta = xml(new String(_xml, StandardCharsets.UTF_8));
		if (!nta.tag.equalsIgnoreCase("nta")) {
			throw new Fault("model root element is not nta");
		}
		// Imports and instantiation sections are refused in this stub, whereas UPPAAL reads both.
		for (final String tag : new String[] { "imports", "instantiation" }) {
			if (!text(nta, tag).isEmpty()) {
				throw new Fault(tag + " are not supported");
			}
		}
		final Map<String, X> templates = new HashMap<>();
		for (final X t : children(nta, "template")) {
			templates.put(text(t, "name"), t);
		}
		if (children(nta, "system").isEmpty()) {
			throw new Fault("model has no system declaration");
		}
		final Parser sys = new Parser(text(nta, "system"), null, null, false);
		sys.expect("system");
		// Each name must be a template, run once as the process of the same name; process
		// assignments with arguments, which UPPAAL accepts in the system declaration, fail here.
		do {
			final String name = sys.ident();
			if (!templates.containsKey(name) || byName.containsKey(name)) {
				throw new Fault("system: unknown or repeated template '" + name + "'");
			}
			byName.put(name, new Tpl());
			slot(0);
		} while (sys.eat(","));
		sys.expect(";");
		sys.end();
		declare(text(nta, "declaration"), globals, "");
		procs = byName.values().toArray(new Tpl[0]);
		int p = 0;
		for (final String name : byName.keySet()) {
			try {
				compile(procs[p], name, templates.get(name), p++);
			} catch (final Fault e) {
				throw new Fault("template " + name + ": " + e.getMessage());
			}
		}
	}

	/** Reads a declaration block into _scope; _prefix is "" for globals, else "Process.". */
	private void declare(final String _text, final Map<String, Sym> _scope, final String _prefix) {
		final Parser q = new Parser(_text, null, _scope == globals ? null : _scope, false);
		while (!q.done()) {
			final boolean constant = q.eat("const");
			char kind;
			int lo = -32768;
			int hi = 32767;
			if (!constant && q.eat("clock")) {
				kind = 'c';
			} else if (q.eat("int")) {
				kind = constant ? 'k' : 'i';
				if (q.eat("[")) {
					lo = q.constant();
					q.expect(",");
					hi = q.constant();
					q.expect("]");
				}
			} else if (q.eat("bool")) {
				kind = constant ? 'k' : 'b';
				lo = 0;
				hi = 1;
			} else if (!constant && (q.at("broadcast") || q.at("chan"))) {
				kind = 'h';
			} else {
				// Only const, int, bool, clock and broadcast chan declarations are read; arrays,
				// functions, typedefs and the other declarations UPPAAL accepts end in a fault.
				throw new Fault("unsupported declaration " + q.where());
			}
			final boolean broadcast = q.eat("broadcast");
			if (kind == 'h') {
				q.expect("chan");
			}
			do {
				final Sym s = new Sym(q.ident(), kind);
				s.lo = lo;
				s.hi = hi;
				s.broadcast = broadcast;
				int v = 0;
				if (kind != 'c' && kind != 'h' && q.eat("=")) {
					v = q.constant();
				}
				if (v < lo || v > hi) {
					throw new Fault("initial value of " + s.name + " out of range");
				}
				if (kind == 'k' || kind == 'h') {
					s.slot = kind == 'k' ? v : channels++;
				} else {
					s.slot = slot(v);
					(kind == 'c' ? shownClocks : shownVars).add(new Object[] { _prefix + s.name, s.slot });
					if (kind == 'c') {
						clocks.add(s.slot);
					}
				}
				if (_scope.put(s.name, s) != null) {
					throw new Fault("'" + s.name + "' declared twice");
				}
			} while (q.eat(","));
			q.expect(";");
		}
	}

	private void compile(final Tpl _t, final String _name, final X _el, final int _p) {
		_t.name = _name;
		// Template parameters are refused, while UPPAAL instantiates parameterised templates.
		if (!text(_el, "parameter").isEmpty()) {
			throw new Fault("parameters are not supported");
		}
		declare(text(_el, "declaration"), _t.locals, _name + ".");
		for (final Sym s : _t.locals.values()) {
			if (s.kind == 'c') {
				_t.clocks.add(s.slot);
			}
		}
		final List<X> locs = children(_el, "location");
		final int n = locs.size();
		final Map<String, Integer> ids = new HashMap<>();
		_t.locIds = new String[n];
		_t.inv = new Ex[n];
		_t.invReads = new BitSet[n];
		_t.invShared = new boolean[n];
		_t.type = new char[n];
		for (int i = 0; i < n; i++) {
			final X l = locs.get(i);
			_t.locIds[i] = l.attrs.getOrDefault("id", "");
			if (ids.put(_t.locIds[i], i) != null) {
				throw new Fault("location id '" + _t.locIds[i] + "' repeated");
			}
			_t.type[i] = !children(l, "committed").isEmpty() || !children(l, "commited").isEmpty() ? 'c'
			        : !children(l, "urgent").isEmpty() ? 'u' : 'n';
			final Parser q = new Parser(label(l, "invariant"), null, _t.locals, false);
			_t.inv[i] = q.done() ? null : q.or().f();
			q.end();
			_t.invReads[i] = q.reads;
			_t.invShared[i] = q.refs.stream().anyMatch(v -> !_t.clocks.contains(v));
		}
		final Integer start = ids.get(ref(_el, "init"));
		if (start == null) {
			throw new Fault("no initial location");
		}
		init.set(_p, start);
		for (final X tr : children(_el, "transition")) {
			final Edge e = new Edge();
			final Integer src = ids.get(ref(tr, "source"));
			final Integer dst = ids.get(ref(tr, "target"));
			if (src == null || dst == null) {
				throw new Fault("transition with an unknown source or target");
			}
			e.index = _t.edges.size();
			e.src = src;
			e.dst = dst;
			try {
				edge(_t, e, tr);
			} catch (final Fault f) {
				throw new Fault("transition " + _t.locIds[src] + "->" + _t.locIds[dst] + ": " + f.getMessage());
			}
			_t.edges.add(e);
		}
		final List<List<Edge>> out = new ArrayList<>();
		for (int i = 0; i < 2 * n; i++) {
			out.add(new ArrayList<>());
		}
		for (final Edge e : _t.edges) {
			out.get(2 * e.src + (e.chan == null || e.send ? 0 : 1)).add(e);
		}
		_t.out = new Edge[n][];
		_t.recv = new Edge[n][channels][];
		for (int i = 0; i < n; i++) {
			_t.out[i] = out.get(2 * i).toArray(new Edge[0]);
			for (final Edge e : out.get(2 * i + 1)) {
				final Edge[] r = _t.recv[i][e.chan.slot];
				_t.recv[i][e.chan.slot] = r == null ? new Edge[] { e } : Arrays.copyOf(r, r.length + 1);
				_t.recv[i][e.chan.slot][r == null ? 0 : r.length] = e;
			}
		}
	}

	private void edge(final Tpl _t, final Edge _e, final X _tr) {
		final Map<String, Sym> sel = new HashMap<>();
		Parser q = new Parser(label(_tr, "select"), sel, _t.locals, false);
		final List<Integer> ranges = new ArrayList<>();
		while (!q.done()) {
			final Sym s = new Sym(q.ident(), 's');
			s.slot = ranges.size() / 2;
			q.expect(":");
			q.expect("int");
			q.expect("[");
			ranges.add(q.constant());
			q.expect(",");
			ranges.add(q.constant());
			q.expect("]");
			sel.put(s.name, s);
			if (!q.done()) {
				q.expect(",");
			}
		}
		_e.selLo = new int[ranges.size() / 2];
		_e.selHi = new int[ranges.size() / 2];
		for (int i = 0; i < _e.selLo.length; i++) {
			_e.selLo[i] = ranges.get(2 * i);
			_e.selHi[i] = ranges.get(2 * i + 1);
		}
		q = new Parser(label(_tr, "guard"), sel, _t.locals, false);
		_e.guard = q.done() ? null : q.or().f();
		q.end();
		_e.reads.or(q.reads);
		q = new Parser(label(_tr, "synchronisation", "synchronization"), sel, _t.locals, false);
		if (!q.done()) {
			final String c = q.ident();
			_e.chan = _t.locals.containsKey(c) ? _t.locals.get(c) : globals.get(c);
			if (_e.chan == null || _e.chan.kind != 'h') {
				throw new Fault("unknown channel '" + c + "'");
			}
			// Handshake channels are refused in this stub, though UPPAAL supports them.
			if (!_e.chan.broadcast) {
				throw new Fault("only broadcast channels are supported");
			}
			_e.send = q.eat("!");
			if (!_e.send) {
				q.expect("?");
			}
			q.end();
		}
		q = new Parser(label(_tr, "assignment", "update"), sel, _t.locals, false);
		final List<Asg> upd = new ArrayList<>();
		while (!q.done()) {
			final String x = q.ident();
			final Sym s = _t.locals.containsKey(x) ? _t.locals.get(x) : globals.get(x);
			if (s == null || "ibc".indexOf(s.kind) < 0) {
				throw new Fault("cannot assign '" + x + "'");
			}
			String op = null;
			for (final String o : List.of(":=", "=", "+=", "-=", "++", "--")) {
				if (op == null && q.eat(o)) {
					op = o;
				}
			}
			if (op == null) {
				throw new Fault("expected an assignment " + q.where());
			}
			final Ex v = op.length() == 2 && op.charAt(0) == op.charAt(1) ? null : q.or().f();
			upd.add(new Asg(s, op, v));
			if (s.kind == 'c') {
				_e.resets.set(s.slot);
				if (!op.equals(":=") && !op.equals("=")) {
					q.reads.set(s.slot);
				}
			}
			if (!q.done()) {
				q.expect(",");
			}
		}
		_e.upd = upd.toArray(new Asg[0]);
		_e.reads.or(q.reads);
	}

	/**
	 * Finds, per location, the local clocks that no path reads before resetting them, so that they
	 * are kept at 0 there (a species' clock in its main locations); clocks a property reads stay.
	 */
	void liveness(final BitSet _read) {
		for (final Tpl t : procs) {
			final int n = t.locIds.length;
			final BitSet[] live = new BitSet[n];
			for (int i = 0; i < n; i++) {
				live[i] = (BitSet) t.invReads[i].clone();
			}
			boolean changed = true;
			while (changed) {
				changed = false;
				for (final Edge e : t.edges) {
					final BitSet x = (BitSet) live[e.dst].clone();
					x.andNot(e.resets);
					x.or(e.reads);
					final int before = live[e.src].cardinality();
					live[e.src].or(x);
					changed |= live[e.src].cardinality() != before;
				}
			}
			t.dead = new int[n][];
			for (int i = 0; i < n; i++) {
				final BitSet dead = new BitSet();
				for (final int c : t.clocks) {
					dead.set(c, !live[i].get(c) && !_read.get(c));
				}
				t.dead[i] = dead.stream().toArray();
			}
		}
	}

	// ------------------------------------------------------------------------------------------
	// Semantics
	// ------------------------------------------------------------------------------------------

	private static final int[] NONE = new int[0];
	private static final List<int[]> ALWAYS = List.of(NONE);

	int[] initial() {
		final int[] s = new int[init.size()];
		for (int i = 0; i < s.length; i++) {
			s[i] = init.get(i);
		}
		normalize(s);
		return s;
	}

	private void normalize(final int[] _s) {
		for (int p = 0; p < procs.length; p++) {
			for (final int c : procs[p].dead[_s[p]]) {
				_s[c] = 0;
			}
		}
	}

	/**
	 * Whether all invariants hold in _s; after a discrete step (_moves given), a process that did
	 * not move and whose invariant reads only its own clocks still satisfies it.
	 */
	private boolean invariants(final int[] _s, final int[] _moves) {
		for (int p = 0; p < procs.length; p++) {
			boolean skip = _moves != null && !procs[p].invShared[_s[p]];
			for (int i = 0; skip && i < _moves.length; i += 2) {
				skip = _moves[i] != p;
			}
			final Ex inv = skip ? null : procs[p].inv[_s[p]];
			if (inv != null && inv.ev(_s, NONE) == 0) {
				return false;
			}
		}
		return true;
	}

	private static void update(final Edge _e, final int[] _s, final int[] _sel) {
		for (final Asg a : _e.upd) {
			final int slot = a.to().slot;
			int v = switch (a.op()) {
			case "++" -> _s[slot] + 1;
			case "--" -> _s[slot] - 1;
			case "+=" -> _s[slot] + a.e().ev(_s, _sel);
			case "-=" -> _s[slot] - a.e().ev(_s, _sel);
			default -> a.e().ev(_s, _sel);
			};
			if (a.to().kind == 'b') {
				v = v != 0 ? 1 : 0;
			} else if (a.to().kind == 'i' && (v < a.to().lo || v > a.to().hi)) {
				throw new Fault("value " + v + " assigned to " + a.to().name + " is out of range");
			}
			_s[slot] = v;
		}
	}

	/** Moves the select values of _e to the next combination; false after the last one. */
	private static boolean nextSel(final Edge _e, final int[] _sel) {
		for (int i = _sel.length - 1; i >= 0; i--) {
			if (_sel[i] < _e.selHi[i]) {
				_sel[i]++;
				return true;
			}
			_sel[i] = _e.selLo[i];
		}
		return false;
	}

	/** All select values of _e for which its guard holds in _s, in a fixed order. */
	private static List<int[]> enabled(final Edge _e, final int[] _s) {
		if (_e.selLo.length == 0) {
			return _e.guard == null || _e.guard.ev(_s, NONE) != 0 ? ALWAYS : List.of();
		}
		final List<int[]> l = new ArrayList<>(1);
		final int[] sel = _e.selLo.clone();
		for (int i = 0; i < sel.length; i++) {
			if (_e.selLo[i] > _e.selHi[i]) {
				return l;
			}
		}
		do {
			if (_e.guard == null || _e.guard.ev(_s, sel) != 0) {
				l.add(sel.clone());
			}
		} while (nextSel(_e, sel));
		return l;
	}

	/** Calls _out for each successor of _s, always in the same order (the trace replays by rank). */
	void successors(final int[] _s, final Sink _out) {
		final int n = procs.length;
		boolean committed = false;
		boolean urgent = false;
		for (int p = 0; p < n; p++) {
			committed |= procs[p].type[_s[p]] == 'c';
			urgent |= procs[p].type[_s[p]] == 'u';
		}
		for (int p = 0; p < n; p++) {
			final boolean own = procs[p].type[_s[p]] == 'c';
			for (final Edge e : procs[p].out[_s[p]]) {
				final List<int[]> sels = enabled(e, _s);
				if (sels.isEmpty()) {
					continue;
				}
				final List<List<Pick>> choices = new ArrayList<>();
				boolean joinsCommitted = own;
				for (int q = 0; e.chan != null && q < n; q++) {
					final Edge[][] byChan = procs[q].recv[_s[q]];
					if (q == p || e.chan.slot >= byChan.length || byChan[e.chan.slot] == null) {
						continue;
					}
					final List<Pick> c = new ArrayList<>();
					for (final Edge r : byChan[e.chan.slot]) {
						for (final int[] rs : enabled(r, _s)) {
							c.add(new Pick(q, r, rs));
						}
					}
					if (!c.isEmpty()) {
						choices.add(c);
						joinsCommitted |= procs[q].type[_s[q]] == 'c';
					}
				}
				if (committed && !joinsCommitted) {
					continue;
				}
				for (final int[] sel : sels) {
					final int[] pick = new int[choices.size()];
					do {
						final int[] ns = _s.clone();
						final int[] moves = new int[2 + 2 * pick.length];
						update(e, ns, sel);
						ns[p] = e.dst;
						moves[0] = p;
						moves[1] = e.index;
						for (int i = 0; i < pick.length; i++) {
							final Pick r = choices.get(i).get(pick[i]);
							update(r.e(), ns, r.sel());
							ns[r.q()] = r.e().dst;
							moves[2 + 2 * i] = r.q();
							moves[3 + 2 * i] = r.e().index;
						}
						if (invariants(ns, moves)) {
							normalize(ns);
							_out.accept(ns, moves);
						}
					} while (nextPick(pick, choices));
				}
			}
		}
		if (!committed && !urgent) {
			final int[] ns = _s.clone();
			for (final int c : clocks) {
				ns[c]++;
			}
			if (invariants(ns, null)) {
				normalize(ns);
				_out.accept(ns, null);
			}
		}
	}

	private static boolean nextPick(final int[] _pick, final List<List<Pick>> _choices) {
		for (int i = _pick.length - 1; i >= 0; i--) {
			if (++_pick[i] < _choices.get(i).size()) {
				return true;
			}
			_pick[i] = 0;
		}
		return false;
	}

	// ------------------------------------------------------------------------------------------
	// Exploration, results and their cache
	// ------------------------------------------------------------------------------------------

	/** A hash set of int vectors of one width, numbered in insertion order, with two ints each. */
	static final class Store {
		private static final int CHUNK = 1 << 14;
		final int w;
		int n;
		private int[][] chunks = new int[16][];
		private int[] table = new int[1 << 12];
		private int[] hs = new int[1024];
		int[] a = new int[1024];
		int[] b = new int[1024];

		Store(final int _w) {
			w = _w;
		}

		private int hash(final int[] _v) {
			int h = 0x811c9dc5;
			for (int i = 0; i < w; i++) {
				h = (h ^ _v[i]) * 0x01000193;
			}
			h = (h ^ h >>> 16) * 0x85ebca6b;
			h = (h ^ h >>> 13) * 0xc2b2ae35;
			return h ^ h >>> 16;
		}

		void get(final int _i, final int[] _into) {
			System.arraycopy(chunks[_i / CHUNK], _i % CHUNK * w, _into, 0, w);
		}

		/** Adds _v (index returned) unless present (-1 returned). */
		int add(final int[] _v, final int _a, final int _b) {
			final int h = hash(_v);
			int mask = table.length - 1;
			int i = h & mask;
			for (int k; (k = table[i]) != 0; i = i + 1 & mask) {
				final int off = (k - 1) % CHUNK * w;
				if (hs[k - 1] == h && Arrays.equals(chunks[(k - 1) / CHUNK], off, off + w, _v, 0, w)) {
					return -1;
				}
			}
			if (n / CHUNK == chunks.length) {
				chunks = Arrays.copyOf(chunks, chunks.length * 2);
			}
			if (chunks[n / CHUNK] == null) {
				chunks[n / CHUNK] = new int[CHUNK * w];
			}
			System.arraycopy(_v, 0, chunks[n / CHUNK], n % CHUNK * w, w);
			if (n == a.length) {
				a = Arrays.copyOf(a, n * 2);
				b = Arrays.copyOf(b, n * 2);
				hs = Arrays.copyOf(hs, n * 2);
			}
			a[n] = _a;
			b[n] = _b;
			hs[n] = h;
			table[i] = ++n;
			if (n * 2 > table.length) {
				table = new int[table.length * 2];
				mask = table.length - 1;
				for (int k = 0; k < n; k++) {
					int j = hs[k] & mask;
					while (table[j] != 0) {
						j = j + 1 & mask;
					}
					table[j] = k + 1;
				}
			}
			return n - 1;
		}
	}

	/**
	 * The reachable values of the projected slots, in order of discovery (breadth first), each with
	 * the node of its first witness in a tree of paths: node 0 is the initial state, every other node
	 * has a parent node and the rank of its state among the parent's successors.
	 */
	record Result(int k, int[] tuples, int[] witness, int[] parent, int[] rank) {
	}

	Result explore(final int[] _proj) {
		final int[] s0 = initial();
		final Store states = new Store(s0.length);
		final Store seen = new Store(_proj.length);
		final int[] tuple = new int[_proj.length];
		final int[] cur = new int[s0.length];
		final long budget = Runtime.getRuntime().maxMemory() / (4L * s0.length + 48);
		// parent of the states being added, and rank of the next successor
		final int[] from = { -1, 0 };
		final Sink add = (ns, moves) -> {
			final int j = states.add(ns, from[0], from[1]++);
			if (j >= 0) {
				for (int x = 0; x < tuple.length; x++) {
					tuple[x] = ns[_proj[x]];
				}
				seen.add(tuple, j, 0);
			}
		};
		add.accept(s0, null);
		for (int i = 0; i < states.n; i++) {
			if (states.n > budget) {
				throw new OutOfMemoryError();
			}
			states.get(i, cur);
			from[0] = i;
			from[1] = 0;
			successors(cur, add);
		}
		// the witness tree: the states on the path of some first witness, renumbered in order
		final int[] node = new int[states.n];
		int m = 0;
		for (int j = 0; j < seen.n; j++) {
			for (int x = seen.a[j]; x >= 0 && node[x] == 0; x = states.a[x]) {
				node[x] = 1;
				m++;
			}
		}
		final int[] parent = new int[m];
		final int[] rank = new int[m];
		m = 0;
		for (int x = 0; x < states.n; x++) {
			if (node[x] != 0) {
				parent[m] = x == 0 ? -1 : node[states.a[x]] - 1;
				rank[m] = states.b[x];
				node[x] = ++m;
			}
		}
		final int[] tuples = new int[seen.n * _proj.length];
		final int[] witness = new int[seen.n];
		final int[] row = new int[seen.w];
		for (int j = 0; j < seen.n; j++) {
			seen.get(j, row);
			System.arraycopy(row, 0, tuples, j * _proj.length, _proj.length);
			witness[j] = node[seen.a[j]] - 1;
		}
		return new Result(_proj.length, tuples, witness, parent, rank);
	}

	private static final int MAGIC = 0x56545331;

	/**
	 * Returns the result for this model file and projection: from the cache when another run has
	 * made it, else explored and stored. A lock per key makes concurrent runs on one file wait for
	 * the first one instead of exploring side by side.
	 */
	@SuppressWarnings("try")
	Result cached(final byte[] _model, final int[] _proj) {
		final Path dir = Paths.get(System.getProperty("java.io.tmpdir"), "verifyta-standin");
		// a 64-bit FNV-1a and a 64-bit polynomial hash of the build, the projection and the model
		final byte[] id = (System.getProperty("verifyta.build", "") + Arrays.toString(_proj))
		        .getBytes(StandardCharsets.UTF_8);
		long h1 = 0xcbf29ce484222325L;
		long h2 = 0;
		for (final byte[] part : new byte[][] { id, _model }) {
			for (final byte v : part) {
				h1 = (h1 ^ v) * 0x100000001b3L;
				h2 = h2 * 31 + v;
			}
		}
		final String key = Long.toHexString(h1) + Long.toHexString(h2) + "-" + _model.length;
		try {
			Files.createDirectories(dir);
		} catch (final IOException e) {
			return explore(_proj);
		}
		final Path file = dir.resolve(key + ".res");
		try (FileChannel lock = FileChannel.open(dir.resolve(key + ".lock"), StandardOpenOption.CREATE,
		        StandardOpenOption.WRITE); var held = lock.lock()) {
			if (Files.exists(file)) {
				try (DataInputStream in = new DataInputStream(new BufferedInputStream(Files.newInputStream(file)))) {
					if (in.readInt() == MAGIC) {
						final int k = in.readInt();
						final int[] tuples = readInts(in);
						return new Result(k, tuples, readInts(in), readInts(in), readInts(in));
					}
				} catch (final IOException e) {
					// unreadable: explore again and replace it
				}
			}
			final Result r = explore(_proj);
			final Path tmp = dir.resolve(key + "." + ProcessHandle.current().pid() + ".tmp");
			try (DataOutputStream o = new DataOutputStream(new BufferedOutputStream(Files.newOutputStream(tmp)))) {
				o.writeInt(MAGIC);
				o.writeInt(r.k());
				for (final int[] a : new int[][] { r.tuples(), r.witness(), r.parent(), r.rank() }) {
					o.writeInt(a.length);
					for (final int v : a) {
						o.writeInt(v);
					}
				}
			}
			Files.move(tmp, file, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
			// results older than a day are dropped
			final File[] all = dir.toFile().listFiles();
			for (int i = 0; all != null && i < all.length; i++) {
				if (all[i].lastModified() < System.currentTimeMillis() - 86_400_000L) {
					all[i].delete();
				}
			}
			return r;
		} catch (final IOException e) {
			return explore(_proj);
		}
	}

	private static int[] readInts(final DataInputStream _in) throws IOException {
		final int[] a = new int[_in.readInt()];
		for (int i = 0; i < a.length; i++) {
			a[i] = _in.readInt();
		}
		return a;
	}

	// ------------------------------------------------------------------------------------------
	// Output
	// ------------------------------------------------------------------------------------------

	private String show(final int[] _s) {
		final StringBuilder b = new StringBuilder("State:\n(");
		for (int p = 0; p < procs.length; p++) {
			b.append(' ').append(procs[p].name).append('.').append(procs[p].locIds[_s[p]]);
		}
		b.append(" )\n");
		String sep = "";
		for (final List<Object[]> l : List.of(shownVars, shownClocks)) {
			for (final Object[] v : l) {
				b.append(sep).append(v[0]).append('=').append(_s[(Integer) v[1]]);
				sep = " ";
			}
		}
		return b.append("\n\n").toString();
	}

	/**
	 * Prints the path to a witness: State blocks with concrete values, each discrete step as a
	 * Transitions block (sender first) and each run of unit delays as one Delay line.
	 */
	void trace(final PrintStream _out, final Result _r, final int _node) {
		final List<Integer> ranks = new ArrayList<>();
		for (int x = _node; x > 0; x = _r.parent()[x]) {
			ranks.add(0, _r.rank()[x]);
		}
		int[] s = initial();
		_out.print(show(s));
		int delay = 0;
		for (final int rank : ranks) {
			final Object[] hit = new Object[2];
			final int[] count = { 0 };
			successors(s, (ns, mv) -> {
				if (count[0]++ == rank) {
					hit[0] = ns;
					hit[1] = mv;
				}
			});
			final int[] mv = (int[]) hit[1];
			if (mv == null) {
				delay++;
			} else {
				if (delay > 0) {
					_out.print("Delay: " + delay + "\n\n" + show(s));
					delay = 0;
				}
				_out.print("Transitions:\n");
				for (int i = 0; i < mv.length; i += 2) {
					final Tpl t = procs[mv[i]];
					final Edge e = t.edges.get(mv[i + 1]);
					_out.print("  " + t.name + "." + t.locIds[e.src] + "->" + t.name + "." + t.locIds[e.dst] + " { "
					        + (e.chan == null ? "tau" : e.chan.name + (e.send ? "!" : "?")) + " }\n");
				}
				_out.print("\n" + show((int[]) hit[0]));
			}
			s = (int[]) hit[0];
		}
		if (delay > 0) {
			_out.print("Delay: " + delay + "\n\n" + show(s));
		}
	}

	/**
	 * Entry point: prints one verdict line per property of the query file, or one line with the word
	 * error, or (state space too large for the memory) a line with neither.
	 */
	public static void main(final String[] _args) {
		final PrintStream out = new PrintStream(new BufferedOutputStream(new FileOutputStream(FileDescriptor.out)),
		        false);
		int code = 0;
		try {
			run(_args, out);
		} catch (final Fault e) {
			out.println("error: " + e.getMessage().replace('\n', ' ').replace("satisfied", "sat-isfied"));
			code = 1;
		} catch (final OutOfMemoryError e) {
			out.println("verifyta stand-in: the state space does not fit in memory, no answer");
			code = 2;
		}
		out.flush();
		System.exit(code);
	}

	private static void run(final String[] _args, final PrintStream _out) {
		final List<String> files = new ArrayList<>();
		boolean trace = false;
		for (int i = 0; i < _args.length; i++) {
			// Any argument starting with -t asks for a trace, and a number after it is skipped;
			// verifyta uses that number to choose the kind of trace, which this stub ignores.
			trace |= _args[i].startsWith("-t");
			if (!_args[i].startsWith("-")) {
				files.add(_args[i]);
			} else if ((_args[i].equals("-o") || _args[i].equals("-t")) && i + 1 < _args.length
			        && _args[i + 1].matches("\\d+")) {
				i++;
			}
		}
		if (files.size() < 2) {
			throw new Fault("usage: verifyta [options] MODEL.xml QUERIES.q");
		}
		byte[] xml;
		String text;
		try {
			xml = Files.readAllBytes(Paths.get(files.get(files.size() - 2)));
			text = Files.readString(Paths.get(files.get(files.size() - 1)), StandardCharsets.ISO_8859_1);
		} catch (final IOException e) {
			throw new Fault("cannot read the model or the query file");
		}
		final Verifyta m = new Verifyta(xml);
		final List<Boolean> exists = new ArrayList<>();
		final List<Ex> props = new ArrayList<>();
		final BitSet read = new BitSet();
		for (final String line : text.split("\r?\n|\r")) {
			final String l = line.strip();
			if (l.isEmpty() || l.startsWith("//")) {
				continue;
			}
			// Only E<> and A[] are read; UPPAAL's other forms, such as A<>, E[] and -->, give a
			// fault here.
			if (!l.startsWith("E<>") && !l.startsWith("A[]")) {
				throw new Fault("unsupported property: " + l);
			}
			final Parser q = m.new Parser(l.substring(3), null, null, true);
			try {
				props.add(q.or().f());
				q.end();
			} catch (final Fault e) {
				throw new Fault("property " + (props.size() + 1) + ": " + e.getMessage());
			}
			exists.add(l.charAt(0) == 'E');
			read.or(q.refs);
		}
		if (props.isEmpty()) {
			return;
		}
		m.liveness(read);
		for (final Sym s : m.globals.values()) {
			if (s.kind == 'i' || s.kind == 'b') {
				read.set(s.slot);
			}
		}
		final int[] proj = read.stream().toArray();
		final Result r = m.cached(xml, proj);
		final int[] scratch = new int[m.init.size()];
		for (int i = 0; i < props.size(); i++) {
			int found = -1;
			for (int j = 0; found < 0 && j < r.witness().length; j++) {
				for (int x = 0; x < proj.length; x++) {
					scratch[proj[x]] = r.tuples()[j * proj.length + x];
				}
				if (props.get(i).ev(scratch, NONE) != 0 == exists.get(i)) {
					found = j;
				}
			}
			final boolean holds = exists.get(i) == found >= 0;
			_out.println(holds ? " -- Formula is satisfied." : " -- Formula is NOT satisfied.");
			if (trace && holds && exists.get(i) && props.size() == 1) {
				m.trace(_out, r, r.witness()[found]);
			}
			_out.flush();
		}
	}
}
