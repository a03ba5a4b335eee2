package calltrace.runtime.core.api;

/**
 * A recorded call that keeps what the call returned.
 */
public interface ResultInvocation extends Invocation {
    Object getResult();
}
