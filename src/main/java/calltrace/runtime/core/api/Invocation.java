package calltrace.runtime.core.api;

/**
 * One recorded call.
 */
public interface Invocation {

    /**
     * What was called: a name and the member behind it.
     */
    interface Spec {
        String getName();

        MemberInfo getMember();
    }
}
