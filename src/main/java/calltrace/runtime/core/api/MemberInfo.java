package calltrace.runtime.core.api;

/**
 * Metadata of one member of a class.
 */
public interface MemberInfo {
    /**
     * Modifier bits, which MethodMember renders with Modifier.toString.
     */
    int getModifiers();

    String getSignature();

    Class getType();

    String getClassName();
}
