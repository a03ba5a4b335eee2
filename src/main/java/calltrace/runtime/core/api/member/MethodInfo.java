package calltrace.runtime.core.api.member;

import calltrace.runtime.core.api.MemberInfo;

/**
 * Metadata of one method.
 */
public interface MethodInfo extends MemberInfo {
}
