// Part of the Facebook Graph API stand-in (see GraphStandIn): evaluates the FQL that the app sends
// on the stand-in's data. It knows SELECT columns FROM table [WHERE a AND b ...] [LIMIT n] with
// =, >=, >, <=, <, IN (subquery), and the functions me(), lower() and strpos().
package graph;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

class Fql {
	private static final Pattern TOKEN = Pattern.compile("\\s*(?:(\\d+)|'([^']*)'|\"([^\"]*)\"|(#?\\w+)|(>=|<=|[=<>(),]))");

	/** Table name (or "#query" for an earlier query's result) to its rows. */
	private final Map<String, List<JSONObject>> tables;
	private final String me;
	private final List<Object> tokens = new ArrayList<Object>();
	private int at;

	Fql(Map<String, List<JSONObject>> tables, String me) {
		this.tables = tables;
		this.me = me;
	}

	/** Runs one query; its rows hold just the selected columns. */
	List<JSONObject> run(String query) throws Exception {
		tokens.clear();
		at = 0;
		Matcher m = TOKEN.matcher(query);
		int end = 0;
		while (m.find() && m.start() == end) {
			end = m.end();
			// words and symbols are kept as String, literals wrapped so that 'me' is not me
			if (m.group(1) != null) tokens.add(Long.valueOf(m.group(1)));
			else if (m.group(2) != null || m.group(3) != null) tokens.add(new StringBuilder(m.group(2) != null ? m.group(2) : m.group(3)));
			else tokens.add((m.group(4) != null ? m.group(4) : m.group(5)).toLowerCase());
		}
		if (query.substring(end).trim().length() != 0)
			throw new Exception("Parser error: unexpected '" + query.substring(end).trim() + "'");
		List<JSONObject> rows = select();
		if (at != tokens.size())
			throw new Exception("Parser error: unexpected '" + tokens.get(at) + "'");
		return rows;
	}

	private List<JSONObject> select() throws Exception {
		expect("select");
		List<String> columns = new ArrayList<String>();
		do columns.add(word()); while (accept(","));
		expect("from");
		List<JSONObject> table = tables.get(word());
		if (table == null)
			throw new Exception("Unknown table " + tokens.get(at - 1));
		List<Object[]> where = new ArrayList<Object[]>();
		// Real FQL rejects a query whose WHERE has no indexable column; here any condition, or
		// none, just filters a full scan of the table.
		if (accept("where")) {
			do where.add(predicate()); while (accept("and"));
		}
		long limit = accept("limit") ? (Long) tokens.get(at++) : Long.MAX_VALUE;
		List<JSONObject> result = new ArrayList<JSONObject>();
		for (JSONObject row : table) {
			if (result.size() >= limit) break;
			boolean match = true;
			for (Object[] p : where) match &= test(row, p);
			if (match) {
				JSONObject out = new JSONObject();
				for (String c : columns) out.put(c, row.opt(c));
				result.add(out);
			}
		}
		return result;
	}

	/** {left, operator, right}; for IN the right side is the subquery's first column. */
	private Object[] predicate() throws Exception {
		Object left = expression();
		String op = (String) tokens.get(at++);
		if (op.equals("in")) {
			expect("(");
			List<Object> values = new ArrayList<Object>();
			for (JSONObject row : select()) values.add(String.valueOf(row.get(row.keys().next())));
			expect(")");
			return new Object[] {left, op, values};
		}
		return new Object[] {left, op, expression()};
	}

	/** A column name as String, a literal as StringBuilder or Long, a call as Object[]. */
	private Object expression() throws Exception {
		Object t = tokens.get(at++);
		if (!(t instanceof String) || !accept("(")) return t;
		List<Object> call = new ArrayList<Object>();
		call.add(t);
		if (!accept(")")) {
			do call.add(expression()); while (accept(","));
			expect(")");
		}
		return call.toArray();
	}

	private Object value(JSONObject row, Object e) throws Exception {
		if (e instanceof StringBuilder) return e.toString();
		if (e instanceof String) return row.opt((String) e);
		if (!(e instanceof Object[])) return e;
		Object[] call = (Object[]) e;
		if (call[0].equals("me")) return me;
		if (call[0].equals("lower")) return String.valueOf(value(row, call[1])).toLowerCase();
		if (call[0].equals("strpos")) return (long) String.valueOf(value(row, call[1])).indexOf(String.valueOf(value(row, call[2])));
		throw new Exception("Unknown function " + call[0]);
	}

	private boolean test(JSONObject row, Object[] p) throws Exception {
		Object left = value(row, p[0]);
		if (p[1].equals("in")) return ((List<?>) p[2]).contains(String.valueOf(left));
		Object right = value(row, p[2]);
		int c = left instanceof Number && right instanceof Number
				? Long.compare(((Number) left).longValue(), ((Number) right).longValue())
				: String.valueOf(left).compareTo(String.valueOf(right));
		switch ((String) p[1]) {
		case "=": return c == 0;
		case ">=": return c >= 0;
		case ">": return c > 0;
		case "<=": return c <= 0;
		case "<": return c < 0;
		default: throw new Exception("Unknown operator " + p[1]);
		}
	}

	private String word() throws Exception {
		Object t = at < tokens.size() ? tokens.get(at++) : null;
		if (!(t instanceof String)) throw new Exception("Parser error: name expected, got " + t);
		return (String) t;
	}

	private boolean accept(String word) {
		if (at < tokens.size() && word.equals(tokens.get(at))) {
			at++;
			return true;
		}
		return false;
	}

	private void expect(String word) throws Exception {
		if (!accept(word)) throw new Exception("Parser error: '" + word + "' expected");
	}

	/** The result of one query or of a multiquery (a JSON object of named queries). */
	JSONArray answer(String q) throws Exception {
		JSONArray data = new JSONArray();
		if (!q.trim().startsWith("{")) {
			for (JSONObject row : run(q)) data.put(row);
			return data;
		}
		JSONObject queries = new JSONObject(q);
		for (java.util.Iterator<String> names = queries.keys(); names.hasNext();) {
			String name = names.next();
			List<JSONObject> rows = run(queries.getString(name));
			tables.put("#" + name, rows);
			data.put(new JSONObject().put("name", name).put("fql_result_set", new JSONArray(rows)));
		}
		return data;
	}
}
