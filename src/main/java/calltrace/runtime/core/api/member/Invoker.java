package calltrace.runtime.core.api.member;

/**
 * Handle on a named method of a class.
 */
public interface Invoker {
}
