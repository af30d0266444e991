/*
 * Text helpers for repairing mis-decoded strings, an escape-style encoder, and a
 * key'value^key'value map format with parse and format routines. fixGarbledText reinterprets a
 * string's bytes and uses isValidText and containsReplacementChar to choose UTF-8 or GB2312.
 * saveKeyValue combines the map routines with SpUtil's per-user notify-times entry: it reads the
 * stored text, parses it, updates one key and writes it back.
 */
package dradalio.mobile.util;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import dradalio.mobile.main.common.LZApplication;

/**
 * 文本操作
 */
public class TextUtil {
	
	/**
	 * 字符串中不含替换字符U+FFFD和U+FFFF时视为有效，否则当作乱码来处理
	 * @param s
	 * @return
	 */
	public static final boolean isValidText(String s) {
		char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; ++i) {
            // Only U+FFFD and U+FFFF fail; every other char is accepted, and an empty string is
            // valid.
            if (!((cs[i] >= 0x0000 && cs[i] < 0xFFFD) ||
                    (cs[i] > 0xFFFD && cs[i] < 0xFFFF))) {
            	return false;
            }
        }
        return true;
	}

	/**中文的倒转感叹号
	 * @param string
	 * @return xx?isValid xx*/
	public static final boolean containsReplacementChar(String string){
		// Looks for the fixed character sequence literally; it does not test for U+FFFD itself.
		return string.contains("ï¿½");
	}
	
	/**修正乱码，先转iso-8859-1,再转utf-8，结果无效时改用GB2312；转换失败时返回原字符串*/
	public static String fixGarbledText(String s) {
    	try {
    		// ISO-8859-1 turns each char below 256 into one byte, so this recovers bytes that were
    		// wrongly read as Latin-1 and rereads them as UTF-8.
    		String fixedText = new String(s.getBytes("ISO-8859-1"),"UTF-8") ;

    		boolean valid = TextUtil.isValidText(fixedText);

    		// 包含倒转感叹号的中文乱码通常是因为编码设置成了UTF-8
    		if (TextUtil.containsReplacementChar(s)) {
    			valid = true;
    		}

    		if (!valid) {
    			// The same bytes are reread as GB2312 only when the UTF-8 attempt was judged
    			// invalid.
    			s = new String(s.getBytes("ISO-8859-1"), "GB2312");
    		} else {
    			s = fixedText;
    		}
    	} catch (Exception e) {
    		// do nothing
    	}
    	
        return s;
	}
	
	/**仿照escape()：字母和数字不变，其余字符转为%XX或%uXXXX*/
	public static String escapeUnicode(String text) {
        StringBuffer sb = new StringBuffer();
        // At most six output chars per input char (%uXXXX), so the buffer never has to grow.
        sb.ensureCapacity(text.length() * 6);
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            // isLowerCase and isUpperCase accept non-ASCII letters, so a char like é is copied
            // as-is rather than escaped.
            if (Character.isDigit(ch) || Character.isLowerCase(ch) || Character.isUpperCase(ch)) {
                sb.append(ch);
            } else if (ch < 256) {
                sb.append("%");
                // Pads to two hex digits: space (32) gives "%20", tab (9) gives "%09".
                if (ch < 16) {
                    sb.append("0");
                }
                sb.append(Integer.toString(ch, 16));
            } else {
                sb.append("%u");
                // Pads to four lowercase hex digits: U+0100 gives "%u0100" and U+4E2D gives
                // "%u4e2d"; chars below 256 never reach here, so one zero is enough.
                if (ch < 4096) {
                    sb.append("0");
                }
                sb.append(Integer.toString(ch, 16));
            }
        }
        return sb.toString();
    }
	
	/**解析 key'value^key'value 格式的文本*/
	public static Map parseKeyValues(String text){
		Map result = new HashMap();
		// StringTokenizer skips empty tokens, so "a'1^^b'2" yields two pairs and empty text yields
		// an empty map.
		StringTokenizer st = new StringTokenizer(text, "^");
		while (st.hasMoreTokens()) {
			StringTokenizer pair = new StringTokenizer(st.nextToken(), "'");
			// A pair without a quote maps its key to null, parts after a second quote are dropped,
			// and a repeated key keeps its last value.
			result.put(pair.nextToken(), pair.hasMoreTokens() ? pair.nextToken() : null);
		}
		return result;
	}
	
	/**
	 * 拼接为 key'value^key'value 格式的文本
	 * @param map
	 * @return */
	public static String formatKeyValues(Map map){
		StringBuffer sb = new StringBuffer();
        Iterator iter = map.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            // A null value is written as "a'", which parseKeyValues reads back as null; pair order
            // follows the map's iteration order.
            sb.append(entry.getKey().toString()).append("'")
                    .append(entry.getValue() == null ? "" : entry.getValue().toString())
                    .append(iter.hasNext() ? "^" : "");
        }
        return sb.toString();
	}

	//save key-values to sp
	public static void saveKeyValue(String key,String value) {
		SpUtil spUtil = LZApplication.getInstance().getSpUtil();
		// get values
		Map keyValues = new HashMap();

		if (!TextUtils.isEmpty(spUtil.getNotifyTimes())) {
			keyValues = TextUtil.parseKeyValues(spUtil.getNotifyTimes());
		}

		// Replaces any earlier value for key, then the whole map is written back to the current
		// user's entry.
		keyValues.put(key, value);
		spUtil.setNotifyTimes(TextUtil.formatKeyValues(keyValues));
	}
}
