/*
 * Adds a method's parameter, exception and return types to AbstractMember's modifiers, name and
 * declaring type, and renders them as one line of text. render joins modifiers, return type, class
 * name, the name, the parameter list and any throws clause, passing every type and the class name
 * through Renderer.format so each prints in short form.
 */
package app.reflect;

import calltrace.runtime.core.api.member.MethodInfo;

import java.lang.reflect.Modifier;

/**
 * Method metadata, rendered as "modifiers returnType Type.name(parameterTypes) throws exceptionTypes".
 */
class MethodMember extends AbstractMember implements MethodInfo {
    Class[] parameterTypes;
    Class[] exceptionTypes;
    Class returnType;

    MethodMember(int modifiers, String name, Class type, Class[] parameterTypes, String[] parameterNames, Class[] exceptionTypes, Class returnType)
    {
        // AbstractMember keeps the name as the signature.
        super(modifiers, name, type);
        this.parameterTypes = parameterTypes;
        this.exceptionTypes = exceptionTypes;
        this.returnType = returnType;
    }

    @Override
    protected String render(Renderer r)
    {
        StringBuffer sb = new StringBuffer();
        // Modifier.toString gives an empty string when there are no modifiers, so no leading space
        // is written.
        String mods = Modifier.toString(getModifiers());
        if (mods.length() > 0)
            sb.append(mods).append(" ");
        sb.append(r.format(typeName(returnType))).append(" ");
        sb.append(r.format(getClassName())).append(".").append(getSignature());
        appendTypes(sb.append("("), r, parameterTypes).append(")");
        // The throws clause appears only when there are exceptions; lists are joined with a bare
        // comma.
        if (exceptionTypes.length > 0)
            appendTypes(sb.append(" throws "), r, exceptionTypes);
        return sb.toString();
    }

    private static StringBuffer appendTypes(StringBuffer sb, Renderer r, Class[] types)
    {
        for (int i = 0; i < types.length; i++) {
            if (i > 0)
                sb.append(",");
            sb.append(r.format(typeName(types[i])));
        }
        return sb;
    }

    // Class.getTypeName() needs API 26: array types are named the same way here ("int[]")
    private static String typeName(Class c)
    {
        // Recurses once per array level: a two-level String array gives "java.lang.String[][]",
        // which format then cuts to "String[][]".
        return c.isArray() ? typeName(c.getComponentType()) + "[]" : c.getName();
    }
}
