package app.reflect;

import calltrace.runtime.core.api.member.Invoker;

/**
 * Invoker bound to one named method of owner.
 */
class InvokerImpl implements Invoker {
    Class owner;
    String name;
    int flags;

    /**
     * owner, name and flags are stored as given, without checks.
     */
    InvokerImpl(Class owner, String name, int flags)
    {
        this.owner = owner;
        this.name = name;
        this.flags = flags;
    }
}
