/*
 * Parses JSON text into a JsonPoint tree and writes such a tree back to JSON text. Parsing reads
 * one character at a time: an opening brace or bracket outside a string pushes a Frame holding a
 * new object or array node, and other characters go to the top frame. That frame collects token
 * text, splits off a key at a colon and turns the token into a value at a comma. A closing brace
 * or bracket pops the frame and adds its node to the parent. Writing walks the tree recursively,
 * passing one KeyHolder so that a pending member key is printed just before its value.
 */
package com.evdetra.ztool.h.store;

import com.evdetra.ztool.JsonCodecFacade;
import com.evdetra.ztool.h.store.json.JsonPair;
import com.evdetra.ztool.h.store.json.JsonPoint;
import com.evdetra.ztool.h.store.text.JsonText;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.Stack;

public final class JsonCodec {

	/**
	 * Carries the key of the object member being written; writeKey prints it once and clears it,
	 * so array elements are written without a key.
	 */
	public final class KeyHolder {
		public String key = null;
	}

	/**
	 * Parsing state for one open container: buffer keeps raw token text, including its quote
	 * characters; key keeps the text before a colon; escaping and unicode track backslash
	 * sequences.
	 */
	final class Frame {
		StringBuffer buffer = new StringBuffer();
		JsonPoint value;
		String key;
		boolean escaping = false;
		boolean quoted = false;
		boolean unicode = false;

		StringBuffer hexBuffer = new StringBuffer();

		/**
		 * Classifies the buffered text by content: true, false and null match case-insensitively,
		 * any text containing a quote becomes a string, and anything else becomes a number without
		 * a digit check. For example, the text 12 gives a number and "on" gives a string.
		 */
		public final void finish() {
			final String contentValue = buffer.toString();
			buffer.setLength(0);

			if (key != null) {
				key = JsonText.compact(key);
				if (debug) {
					System.out.println("key:" + key + ",value:" + contentValue);
				}
				final JsonPoint v;
				if ("true".equalsIgnoreCase(contentValue)) {
					v = JsonPoint.ofTrue();
				} else if ("false".equalsIgnoreCase(contentValue)) {
					v = JsonPoint.ofFalse();
				} else if ("null".equalsIgnoreCase(contentValue)) {
					v = JsonPoint.ofNull();
				} else if (contentValue.indexOf('"') != -1) {
					v = JsonPoint.ofString(JsonText.compact(contentValue));
				} else {
					v = JsonPoint.ofNumber(contentValue);
				}
				if (debug) {
					System.out.println("key:" + key + ",value:" + v);
				}

				// The key is handed to the builder through pendingKey just before putValue, then
				// cleared so the next token starts without a key.
				value.builder.pendingKey = key;
				value.builder.putValue(v);
				key = null;
			} else if (contentValue.length() != 0) {
				final JsonPoint v;
				if ("true".equalsIgnoreCase(contentValue)) {
					v = JsonPoint.ofTrue();
				} else if ("false".equalsIgnoreCase(contentValue)) {
					v = JsonPoint.ofFalse();
				} else if ("null".equalsIgnoreCase(contentValue)) {
					v = JsonPoint.ofNull();
				} else if (contentValue.indexOf('"') != -1) {
					if (debug) {
						System.out.println("value:{" + contentValue + "}");
					}
					v = JsonPoint.ofString(JsonText.compact(contentValue));
				} else {
					v = JsonPoint.ofNumber(contentValue);
				}

				value.builder.putValue(v);
			}
			// Resets string mode so an unbalanced quote does not carry into the next token.
			this.quoted = false;
		}

		public final void accept(char ch) {

			if (this.unicode) {
				hexBuffer.append(ch);
				if (hexBuffer.length() == 4) {
					char b = (char) Integer.parseInt(hexBuffer.toString(), 16);
					this.buffer.append(b);
					this.unicode = false;
				}
				return;
			}
			if (this.escaping) {
				switch (ch) {
				case 'b':
					this.buffer.append((char) 0x8);
					break;
				case 't':
					this.buffer.append((char) 0x9);
					break;
				case 'n':
					this.buffer.append((char) 0xA);
					break;
				case 'f':
					this.buffer.append((char) 0xC);
					break;
				case 'r':
					this.buffer.append((char) 0xD);
					break;
				case '/':
					this.buffer.append((char) 0x2F);
					break;
				case 'u':
					this.unicode = true;
					hexBuffer.setLength(0);
					break;
				// Escapes not listed here keep their backslash in the buffer. For example, \"
				// stores a backslash and a quote, and that quote does not flip quoted.
				default:
					this.buffer.append('\\');
					this.buffer.append(ch);
					break;
				}
				this.escaping = false;
				return;
			}

			switch (ch) {
			case ' ':
			case '\b':
			case '\t':
			case '\n':
			case '\f':
			case '\r':
				// Whitespace outside a string is dropped, so tokens are compared without
				// surrounding spaces.
				if (this.quoted) {
					this.buffer.append(ch);
				}
				break;
			case '\\':
				this.escaping = true;
				break;
			case '"':
				// The quote is kept in the buffer because finish relies on it to recognise a
				// string.
				this.buffer.append("\"");
				this.quoted = !this.quoted;
				break;
			case ':':
				if (!this.quoted) {
					// The key keeps its quote characters here; finish passes it through
					// JsonText.compact.
					this.key = this.buffer.toString();
					this.buffer.setLength(0);
				} else {
					this.buffer.append(":");
				}
				break;
			case ',':
				if (!this.quoted) {
					finish();
				} else {
					this.buffer.append(',');
				}
				break;
			default:
				this.buffer.append(ch);
			}
		}
	}

	/**
	 * Copied once when the class initialises, so later changes to JsonCodecFacade.debugEnabled are
	 * not seen.
	 */
	public static boolean debug = JsonCodecFacade.debugEnabled;

	public final JsonPoint parse(final String json) {
		try (StringReader sr = new StringReader(json)) {
			JsonPoint result = this.parseReader(sr);
			return result;
		}
	}

	/**
	 * inQuoted tracks strings at this level, separately from the frames, so braces and brackets
	 * inside strings are fed in as text. The result is the last frame popped; for well-formed
	 * input that is the outermost container.
	 */
	private JsonPoint parseReader(final Reader reader) {
		final Stack<Frame> cells = new Stack<>();
		Frame leave = null;

		char lastChar = '0';
		boolean escapeNext = false;
		boolean inQuoted = false;

		try {
			while (true) {
				int ch = reader.read();
				if (ch == -1)
					break;
				char c = (char) ch;
				switch (c) {
				case '{':
					if (inQuoted) {
						feedChar(cells, c);
					} else {
						// parse to new frame.
						Frame f = new Frame();
						f.value = JsonPoint.ofObject();
						cells.push(f);
					}
					break;
				case '[':
					if (inQuoted) {
						feedChar(cells, c);
					} else {
						// parse to new frame.
						Frame f = new Frame();
						f.value = JsonPoint.ofArray();
						cells.push(f);
					}
					break;
				case '}':
				case ']':
					if (inQuoted) {
						feedChar(cells, c);
					} else {
						// A closing character with no open frame is ignored.
						if (cells.size() > 0) {
							leave = cells.pop();
							// finish flushes the last token before the container closes, such as
							// the 2 in [1,2].
							leave.finish();
							if (cells.size() > 0) {
								Frame parentLeave = cells.peek();
								JsonPoint jsonValue = leave.value;
								// A parent key left by an earlier colon means this container is
								// that member's value.
								if (parentLeave.key != null) {
									parentLeave.key = (JsonText.compact(parentLeave.key));
									parentLeave.value.builder.pendingKey = parentLeave.key;
									parentLeave.value.builder.putValue(jsonValue);
									parentLeave.key = (null);
								} else {
									parentLeave.value.builder.putValue(jsonValue);
								}
								parentLeave.quoted = (false);
							}
						}
					}
					break;
				case '"':
					// A quote escaped by an unpaired preceding backslash does not flip the state;
					// the fall-through still feeds the quote to the frame.
					if (!escapeNext) {
						inQuoted = !inQuoted;
					}
				default:
					feedChar(cells, c);
					break;
				}
				// A backslash escapes the next character only if it was not itself escaped. For
				// example, in \\" the second backslash resets escapeNext, so the quote flips
				// inQuoted.
				escapeNext = c == '\\' && !escapeNext;
				lastChar = c;
			}
			if (leave != null)
				return leave.value;
			else if (cells.size() > 0) {
				Frame v = cells.pop();
				v.finish();
				return v.value;
			}
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static void writeKey(StringBuffer buffer, KeyHolder key) {
		// The key is escaped and printed only when one is pending; clearing it afterwards keeps
		// later values unkeyed.
		if (key.key != null) {
			buffer.append("\"" + JsonText.escape(key.key) + "\":");
		}
		key.key = null;
	}

	private void writeValue(JsonPoint point, KeyHolder key, StringBuffer buffer) {

		switch (point.type) {
		case ARRAY:
			writeKey(buffer, key);
			buffer.append("[");
			// A null elements array is written as [].
			if (point.elements != null) {
				for (int i = 0; i < point.elements.length; i++) {
					JsonPoint e1 = point.elements[i];
					writeValue(e1, key, buffer);
					if (i != point.elements.length - 1) {
						buffer.append(",");
					}
				}
			}
			buffer.append("]");
			break;
		case OBJ:
			writeKey(buffer, key);
			buffer.append("{");
			JsonPair[] pairs = point.pairs;
			if (pairs != null) {
				for (int i = 0; i < pairs.length; i++) {
					JsonPair e2 = pairs[i];
					// Each pair sets the key, and a nested container consumes it in writeKey
					// before writing its children, so the children do not inherit it.
					key.key = e2.key;
					writeValue(e2.value, key, buffer);
					if (i != pairs.length - 1) {
						buffer.append(",");
					}
				}
			}
			buffer.append("}");
			break;
		case FALSE:
			writeKey(buffer, key);
			buffer.append("false");
			break;
		case TRUE:
			writeKey(buffer, key);
			buffer.append("true");
			break;
		case NULL:
			writeKey(buffer, key);
			buffer.append("null");
			break;
		case NUM:
			writeKey(buffer, key);
			// Number text is appended as stored, without quoting or checks.
			buffer.append(point.text);
			break;
		case STRING:
			writeKey(buffer, key);
			buffer.append("\"" + JsonText.escape(point.text) + "\"");
			break;
		}
	}

	private void feedChar(Stack<Frame> cells, char ch) {

		if (cells.size() > 0) {
			Frame leave = cells.peek();
			leave.accept(ch);
		} else {
			// Characters that arrive before any opening brace or bracket create a root frame with
			// a plain JsonPoint.
			Frame root = new Frame();
			root.value = new JsonPoint();
			cells.push(root);
			root.accept(ch);
		}
	}

	public final String toJson(JsonPoint point) {
		KeyHolder key = new KeyHolder();
		StringBuffer buffer = new StringBuffer();
		writeValue(point, key, buffer);
		return buffer.toString();
	}

	/**
	 * Same output as toJson.
	 */
	public final String encode(JsonPoint point) {
		return toJson(point);
	}
}
