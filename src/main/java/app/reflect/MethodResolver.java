/*
 * Builds member descriptions and call records for the methods of one owner class. createMember
 * parses the member's string fields, resolving each class name through resolveClass, and stores
 * the inputs joined with '-' as the signature that AbstractMember parses on demand. newDescriptor
 * wraps a member in a MethodCall.Descriptor numbered per resolver, and the static newCall variants
 * pair a descriptor with a target, a result and an argument array.
 */
package app.reflect;

import calltrace.runtime.core.api.Invocation;
import calltrace.runtime.core.api.MemberInfo;
import calltrace.runtime.core.api.member.Invoker;
import calltrace.runtime.core.api.member.MethodInfo;

import java.util.Hashtable;
import java.util.StringTokenizer;

public final class MethodResolver {

    /**
     * A single empty array shared by every call made through newCall.
     */
    private static Object[] noArgs;
    static Class notFoundClass;
    String name;
    int counter;
    Class owner;
    ClassLoader loader;
    /**
     * Class.forName cannot load primitive names such as "int", so they map straight to their TYPE
     * classes.
     */
    static Hashtable primitiveTypes = new Hashtable();

    static {
        primitiveTypes.put("void", Void.TYPE);
        primitiveTypes.put("boolean", Boolean.TYPE);
        primitiveTypes.put("byte", Byte.TYPE);
        primitiveTypes.put("char", Character.TYPE);
        primitiveTypes.put("short", Short.TYPE);
        primitiveTypes.put("int", Integer.TYPE);
        primitiveTypes.put("long", Long.TYPE);
        primitiveTypes.put("float", Float.TYPE);
        primitiveTypes.put("double", Double.TYPE);

        noArgs = new Object[0];
    }

    public MethodResolver(String name, Class owner) {
        this.name = name;
        this.owner = owner;
        this.counter = 0;
        this.loader = owner.getClassLoader();
    }

    // "*" resolves to null; unknown class names resolve to ClassNotFoundException's class
    static Class resolveClass(String className, ClassLoader loader) {
        if (className.equals("*"))
            return null;

        Class clazz = (Class) primitiveTypes.get(className);
        if (clazz != null)
            return clazz;
        try
        {
            // With a loader, initialize is false, so resolving a name does not run the class's
            // static initializers.
            if (loader == null)
            {
                clazz = Class.forName(className);
                return clazz;
            }
            clazz = Class.forName(className, false, loader);

            return clazz;
        } catch (ClassNotFoundException e) {
            // Loaded once and kept in the static field for later misses.
            if (notFoundClass == null)
                try {
                    notFoundClass = Class.forName("java.lang.ClassNotFoundException");
                } catch (ClassNotFoundException e1) {
                    throw new NoClassDefFoundError(e1.getMessage());
                }

            return notFoundClass;
        }
    }

    public Invocation.Spec newDescriptor(String descriptorName, MemberInfo member, int flags)
    {
        // counter++ numbers this resolver's descriptors 0, 1, 2 in the order they are created.
        MethodCall.Descriptor descriptor = new MethodCall.Descriptor(counter++, descriptorName, member, createInvoker(flags, -1));
        return descriptor;
    }

    public static Invocation newCall(Invocation.Spec descriptor, Object object, Object result)
    {
        return new MethodCall(descriptor, object, result, noArgs);
    }

    public static Invocation newCallOneArg(Invocation.Spec descriptor, Object object, Object result, Object arg)
    {
        return new MethodCall(descriptor, object, result, new Object[] { arg });
    }

    public static Invocation newCallTwoArgs(Invocation.Spec descriptor, Object object, Object result, Object arg1, Object arg2)
    {
        return new MethodCall(descriptor, object, result, new Object[] { arg1, arg2 });
    }

    public static Invocation newCallArray(Invocation.Spec descriptor, Object object, Object result, Object[] args)
    {
        return new MethodCall(descriptor, object, result, args);
    }

    /**
     * Modifiers are parsed as hex, and the type lists are ':'-separated. For example,
     * "int:java.lang.String" resolves to int and String, and an empty string gives a zero-length
     * array. A name that fails to load resolves to ClassNotFoundException's class.
     */
    public MethodInfo createMember(String modifiers_s, String name, String type_s, String parameterTypes_s, String parameterNames_s, String exceptionTypes_s, String returnType_s)
    {
        int modifiers = Integer.parseInt(modifiers_s, 16);
        Class type = resolveClass(type_s, loader);
        StringTokenizer ptypes = new StringTokenizer(parameterTypes_s, ":");
        int np = ptypes.countTokens();
        Class parameterTypes[] = new Class[np];
        for (int i = 0; i < np; i++)
            parameterTypes[i] = resolveClass(ptypes.nextToken(), loader);

        StringTokenizer pnames = new StringTokenizer(parameterNames_s, ":");
        np = pnames.countTokens();
        String parameterNames[] = new String[np];
        for (int i = 0; i < np; i++)
            parameterNames[i] = pnames.nextToken();

        StringTokenizer exceptions = new StringTokenizer(exceptionTypes_s, ":");
        int ne = exceptions.countTokens();
        Class exceptionTypes[] = new Class[ne];
        for (int i = 0; i < ne; i++)
            exceptionTypes[i] = resolveClass(exceptions.nextToken(), loader);

        Class returnType = resolveClass(returnType_s, loader);
        MethodMember member = new MethodMember(modifiers, name, type, parameterTypes, parameterNames, exceptionTypes, returnType);
        // The strings as given, from which the member fills a field it does not hold yet
        member.signature = modifiers_s + "-" + name + "-" + type_s + "-" + parameterTypes_s + "-" + parameterNames_s + "-" + exceptionTypes_s + "-" + returnType_s;
        return member;
    }

    public Invoker createInvoker(int flags, int modifiers)
    {
        return new InvokerImpl(owner, name, flags);
    }

}
