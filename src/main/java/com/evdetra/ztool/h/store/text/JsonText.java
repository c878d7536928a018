package com.evdetra.ztool.h.store.text;

public final class JsonText {

    /**
     * Escapes quotes, backslashes and control characters so the string can be
     * placed inside a JSON string literal. Surrounding quotes are not added.
     * In JSON text, a string cannot contain a control character or an
     * unescaped quote or backslash.
     * @param string A String
     * @return  The escaped string, or null when the input is null.
     */
	public static String escape(String string) {
        int          c;
        String       hhhh;
        int          i;
        int          len;
        StringBuffer sb = new StringBuffer();
        
        if (string == null) {
        	return null;
        }
        // Empty input is returned as is, without allocating output.
        if(string.isEmpty())return string;
        len = string.length();
        for (i = 0; i < len; i += 1) {
            c = string.charAt(i);
            switch (c) {
            case '\\':
            case '"':
                sb.append('\\');
                sb.append((char)c);
                break;
            // Slash is left unescaped, which JSON allows.
            case '/':
                sb.append((char)c);
                break;
            case '\b':
                sb.append("\\b");
                break;
            case '\t':
                sb.append("\\t");
                break;
            case '\n':
                sb.append("\\n");
                break;
            case '\f':
                sb.append("\\f");
                break;
            case '\r':
                sb.append("\\r");
                break;
            default:
                if (c < ' ' ||
                    (c >= '\u0080' && c < '\u00a0') ||
                    (c >= '\u2000' && c < '\u2100')) {
                    sb.append("\\u");
                    hhhh = Integer.toHexString(c);
                    sb.append("0000", 0, 4 - hhhh.length());
                    sb.append(hhhh);
                } else {
                    sb.append((char)c);
                }
            }
        }
        return sb.toString();
        
	}
	
	
	/**
	 * 兼容空格的过程
	 */
	public static String compact ( String json) {

		StringBuffer sb=new StringBuffer();
		int len = json.length();
		boolean isStr=false;
		boolean preIsTran=false;
		for(int i=0; i<len; i++ ){
			char c=json.charAt(i);
			switch( c ){
			case '\n': 
			case '\r': 
			case ' ': 
				if( isStr )
					sb.append(c);//keep whitespace inside strings
				// A backslash followed by whitespace keeps only the backslash; an inside-string
				// space is appended first, so the order becomes space then backslash.
				if( preIsTran ){
					sb.append('\\');//escaped whitespace keeps only the backslash
					preIsTran=false;//end
				}
				break;
			case '\"':
				if( preIsTran ){
					sb.append(c);//escaped quote
					preIsTran=false;
				}else{
					isStr=!isStr;
				}				
				break;
			// Two backslashes in a row produce one backslash in the output.
			case '\\':
				if(!preIsTran)preIsTran=true;//begin with \
				else{//parsed tran
					sb.append('\\');//double tran
					preIsTran=false;
				}
				break;
			default:
				if( isStr && !preIsTran )sb.append(c);//string value
				// An escaped character is appended once, after its backslash.
				if( preIsTran ){
					sb.append('\\');//append tran and c
					sb.append(c);
					preIsTran=false;
				}
			}
		}

		return sb.toString();
	}
	
	
}
