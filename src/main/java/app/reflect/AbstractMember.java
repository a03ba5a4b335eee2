/*
 * Base for member descriptions whose fields are either given to the constructor or parsed lazily
 * from a '-'-separated signature string. Each getter fills its field from the signature only while
 * the field is unset (-1 for modifiers, null otherwise), and resolves class names through
 * MethodResolver using this class's loader. toString goes through lookupCached, which keeps
 * rendered strings per renderer slot in a softly referenced array owned by each member, so the
 * garbage collector can reclaim them under memory pressure.
 */
package app.reflect;

import calltrace.runtime.core.api.MemberInfo;

import java.lang.ref.SoftReference;
import java.util.StringTokenizer;

abstract class AbstractMember implements MemberInfo {
    /**
     * Static, so once creating a cache throws, caching stays off for every member.
     */
    private static boolean cacheEnabled = true;
    String signature;
    /**
     * -1 marks modifiers as not yet known, which sends getModifiers to the signature.
     */
    int modifiers = -1;
    ClassLoader loader = null;
    Class type;
    String className;
    String returnTypeName;
    StringCache cache;

    AbstractMember(int modifiers, String returnTypeName, Class type)
    {
        this.modifiers = modifiers;
        this.returnTypeName = returnTypeName;
        this.type = type;
    }

    private ClassLoader getLoader() {
        if (loader == null)
            loader = getClass().getClassLoader();

        return loader;
    }

    public Class getType()
    {
        if (type == null)
        {
            // Field 2 of the signature holds the type's class name.
            type = resolveType(2);
        }
        return type;
    }

    // Rendered strings are cached per renderer slot while the cache can be created
    String lookupCached(Renderer renderer)
    {
        String s = null;
        if (cacheEnabled) {
            if (cache != null)
                s = cache.get(renderer.slot);
            else
                try {
                    cache = new SoftStringCache();
                } catch (Throwable t) {
                    cacheEnabled = false;
                }
        }
        // A miss, including a soft array already cleared by the collector, renders the string
        // again; the put below stores it back.
        if (s == null) {
            s = render(renderer);
        }
        if (cacheEnabled) {
            cache.put(renderer.slot, s);
        }
        return s;
    }

    public int getModifiers() {
        if (modifiers == -1)
        {
            // Field 0 is read as hexadecimal, so "19" gives 25.
            modifiers = parseIntField(0);
        }
        return modifiers;
    }

    public String getSignature()
    {
        if (returnTypeName == null)
            returnTypeName = splitField(1);

        return returnTypeName;
    }

    public String getClassName() {
        if (className == null)
            className = getType().getName();

        return className;
    }

    protected abstract String render(Renderer r);

    @Override
    public final String toString()
    {
        return lookupCached(Renderer.DEFAULT);
    }

    int parseIntField(int index)
    {
        String field = splitField(index);
        return Integer.parseInt(field, 16);
    }

    Class resolveType(int index)
    {
        String field = splitField(index);
        return MethodResolver.resolveClass(field, getLoader());
    }

    /**
     * Splits the field on ':' and resolves each name; an empty field gives a zero-length array.
     */
    Class[] resolveTypes(int index)
    {
        String field = splitField(index);
        StringTokenizer subFields = new StringTokenizer(field, ":");
        int n = subFields.countTokens();
        Class fields[] = new Class[n];
        for (int i = 0; i < n; i++)
        {
            fields[i] = MethodResolver.resolveClass(subFields.nextToken(), getLoader());
        }
        return fields;
    }

    // Returns the index-th '-'-separated field of the signature
    String splitField(int index)
    {
        int start = 0;
        int end = signature.indexOf('-');

        // For "1-run-java.lang.Thread" and index 2, the first pass moves start to 2 and end to 5,
        // and the second moves start to 6 with end -1. That end becomes the length, so the result
        // is "java.lang.Thread".
        while (index-- > 0) {
            start = end + 1;
            end = signature.indexOf('-', start);
        }
        if (end == -1)
            end = signature.length();

        return signature.substring(start, end);
    }

    private interface StringCache {
        void put(int index, String value);

        String get(int index);
    }

    /**
     * Holds three strings behind a SoftReference. put recreates the array when it has been
     * collected, and get then returns null. Indexes must be 0 to 2.
     */
    private static final class SoftStringCache implements AbstractMember.StringCache {
        private SoftReference values;

        public SoftStringCache()
        {
            createArray();
        }

        private String[] createArray() {
            String temp[] = new String[3];
            values = new SoftReference(temp);
            return temp;
        }

        @Override
        public void put(int index, String value) {
            String temp[] = getArray();
            if (temp == null)
                temp = createArray();

            temp[index] = value;
        }

        @Override
        public String get(int index) {
            String temp[] = getArray();
            if (temp == null) {
                return null;
            } else {
                return temp[index];
            }
        }

        private String[] getArray()
        {
            return (String[])values.get();
        }
    }
}
