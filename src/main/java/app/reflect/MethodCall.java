/*
 * Records one traced call: the descriptor of the called member, the target, the result and the
 * arguments. toString delegates to the descriptor. Descriptor renders as the formatted name
 * followed by the member's rendered string in parentheses, taken from AbstractMember's
 * per-renderer cache.
 */
package app.reflect;

import calltrace.runtime.core.api.Invocation;
import calltrace.runtime.core.api.MemberInfo;
import calltrace.runtime.core.api.ResultInvocation;
import calltrace.runtime.core.api.member.Invoker;

class MethodCall implements ResultInvocation {

    Invocation.Spec spec;
    Object target;
    Object result;
    Object[] args;

    public MethodCall(Invocation.Spec spec, Object target, Object result, Object[] args)
    {
        this.spec = spec;
        this.target = target;
        this.result = result;
        this.args = args;
    }

    @Override
    public Object getResult() {
        return result;
    }

    @Override
    public final String toString() {
        return spec.toString();
    }

    static class Descriptor
            implements Invocation.Spec
    {
        String name;
        MemberInfo member;

        public Descriptor(int value, String name, MemberInfo member, Invoker invoker)
        {
            this.name = name;
            this.member = member;
        }

        public String getName() {
            return name;
        }

        public MemberInfo getMember()
        {
            return member;
        }

        @Override
        public final String toString() {
            return describe(Renderer.DEFAULT);
        }

        String describe(Renderer renderer)
        {
            StringBuffer sb = new StringBuffer();
            sb.append(renderer.format(getName()));
            sb.append("(");
            // The member must be an AbstractMember, since the cached rendering is reached through
            // this cast; any other MemberInfo fails with ClassCastException.
            sb.append(((AbstractMember)getMember()).lookupCached(renderer));
            sb.append(")");
            return sb.toString();
        }

    }

}
