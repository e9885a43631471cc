package hu.evmetia.android.androidsoap;

import android.util.Xml;

import com.renbera.general.Log;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * Parses a SOAP reply into a new object of the class asked for. The children of the element in
 * the SOAP Body (the operation's response element) are the object's fields, by field name
 * (inherited protected fields too). A field of a class type is filled from the element's children
 * the same way; a List field takes one element per occurrence (the api wrappers' "item"
 * elements); Strings, ints, Integers, longs, doubles and booleans are converted from the text.
 * Elements without a matching field are skipped. A SOAP Fault throws with its faultstring.
 */
public class GenericHandler {

	private final Class<?> cls;
	private final boolean debug;
	private Object object;

	public GenericHandler(Class<?> cls, boolean debug) {
		this.cls = cls;
		this.debug = debug;
	}

	public Object getObject() {
		return object;
	}

	public void parseWithPullParser(InputStream in) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		// The encoding is fixed to UTF-8 whatever the reply declares.
		parser.setInput(in, "UTF-8");
		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			// With namespaces processed, getName() is the local name, so soap:Body and
			// SOAP-ENV:Body both match.
			if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equals("Body")) {
				// nextTag() moves to the Body's first element, skipping whitespace; other text
				// there throws.
				parser.nextTag();
				if (parser.getName().equals("Fault")) {
					throw new Exception("SOAP fault: " + faultString(parser));
				}
				// Only the first element inside Body is read; the rest of the document is left
				// unread.
				object = read(parser, cls);
				return;
			}
		}
		throw new Exception("No SOAP Body in the response");
	}

	private String faultString(XmlPullParser parser) throws Exception {
		String text = null;
		// Reads only the Fault's direct children; nextText() throws if one of them holds elements.
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				String name = parser.getName();
				String value = parser.nextText();
				if (name.equals("faultstring")) {
					text = value;
				}
			}
		}
		return text;
	}

	private Object read(XmlPullParser parser, Class<?> type) throws Exception {
		if (type == String.class) {
			return parser.nextText();
		} else if (type == Integer.class || type == int.class) {
			String text = parser.nextText().trim();
			// Empty text gives null, and for a primitive field the caller then leaves the default
			// value.
			return text.isEmpty() ? null : Integer.valueOf(text);
		} else if (type == Long.class || type == long.class) {
			String text = parser.nextText().trim();
			return text.isEmpty() ? null : Long.valueOf(text);
		} else if (type == Double.class || type == double.class) {
			String text = parser.nextText().trim();
			return text.isEmpty() ? null : Double.valueOf(text);
		} else if (type == Boolean.class || type == boolean.class) {
			String text = parser.nextText().trim();
			// "1" and "true" in any case give true; any other text, e.g. "yes", gives false.
			return text.isEmpty() ? null : Boolean.valueOf(text.equals("1") || text.equalsIgnoreCase("true"));
		}
		// Any other type needs a no-argument constructor that reflection can call.
		Object target = type.getDeclaredConstructor().newInstance();
		// Stops at this element's own end tag: read() and skip() consume each child in full, so
		// the next END_TAG is the parent's.
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			Field field = field(type, parser.getName());
			if (field == null) {
				if (debug) {
					Log.d(getClass().getSimpleName(), "Skipping " + parser.getName() + " in " + type.getSimpleName());
				}
				skip(parser);
			} else if (List.class.isAssignableFrom(field.getType())) {
				// A list already in the field, such as one set at its declaration, is appended to;
				// otherwise one is made at the first occurrence.
				List<Object> list = (List<Object>) field.get(target);
				if (list == null) {
					list = new ArrayList<Object>();
					field.set(target, list);
				}
				// The item type comes from the declaration, e.g. List<Item> reads each element as
				// an Item; a raw List fails this cast.
				Class<?> itemType = (Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
				list.add(read(parser, itemType));
			} else {
				Object value = read(parser, field.getType());
				// Null is never written to a primitive field, which Field.set would reject; the
				// field keeps its default.
				if (value != null || !field.getType().isPrimitive()) {
					field.set(target, value);
				}
			}
		}
		return target;
	}

	private static Field field(Class<?> type, String name) {
		// Walks up to Object but not into it; the first class that declares the name wins, so a
		// subclass field hides an inherited one.
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(name);
				field.setAccessible(true);
				return field;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		return null;
	}

	private static void skip(XmlPullParser parser) throws Exception {
		// Starts at 1 because the start tag is already consumed; returns right after the matching
		// end tag.
		int depth = 1;
		while (depth > 0) {
			int event = parser.next();
			if (event == XmlPullParser.START_TAG) {
				depth++;
			} else if (event == XmlPullParser.END_TAG) {
				depth--;
			}
		}
	}

}
