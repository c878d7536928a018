package com.evdetra.ztool;

public final class JsonDecoder
{

    /**
     * Fetches the text at the URL, then starts parsing at the first "{", dropping any prefix; with no brace
     * the whole text is passed on.
     */
    public static <T> T parseJson(String json, Class<T> cls)
    {
        String text = TextUtils2.fetchText(json, "utf-8");
        if (text == null)
        {
            return null;
        }

        int offset = text.indexOf("{");
        String payload = offset == -1 ? text : text.substring(offset);

        return JsonMapper.fromJson(payload, cls);
    }
}
