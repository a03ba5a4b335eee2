/*
 * Checks that MethodResolver turns string metadata into a MethodInfo and that its call records
 * carry their result, arguments and descriptor. createMember takes, in order, hex modifiers, a
 * name, the declaring type, colon-separated parameter types, a fifth colon-separated list,
 * colon-separated exception types and a return type. The member's toString then reads like a Java
 * method declaration.
 */
package app.reflect;

import static org.junit.Assert.*;

import calltrace.runtime.core.api.Invocation;
import calltrace.runtime.core.api.ResultInvocation;
import calltrace.runtime.core.api.member.MethodInfo;
import java.io.File;
import org.junit.Test;

public class MethodResolverTest {
    @Test
    public void createMemberParsesStringMetadata() {
        MethodResolver r = new MethodResolver("copy", MethodResolverTest.class);
        // "1a" is hex: private static final; repeated colons give no empty entries
        MethodInfo m = r.createMember("1a", "copy", "java.io.File", "java.lang.String::int:[B", "a::b:c",
                "java.io.IOException::no.such.Missing", "void");
        assertEquals(0x1a, m.getModifiers());
        assertEquals(File.class, m.getType());
        assertEquals("copy", m.getSignature());
        // The exception name that cannot be loaded shows as ClassNotFoundException in the
        // declaration.
        assertEquals("private static final void File.copy(String,int,byte[]) throws IOException,ClassNotFoundException",
                m.toString());
        // Modifiers "0" add no keywords and empty lists give "()" with no throws clause.
        assertEquals("long Object.f()", r.createMember("0", "f", "java.lang.Object", "", "", "", "long").toString());
        // "*" is no type: the member looks it up in its metadata and finds none there either
        assertNull(r.createMember("1", "f", "*", "", "", "", "void").getType());
    }

    @Test
    public void callRecordsKeepResultAndReadAsTheirDescriptor() {
        // String's loader is the bootstrap one, so names resolve through Class.forName(name)
        MethodResolver r = new MethodResolver("length", String.class);
        MethodInfo m = r.createMember("1", "length", "java.lang.String", "", "", "", "int");
        // A descriptor built from the member keeps its name and that very member.
        Invocation.Spec d = r.newDescriptor("length", m, 0);
        assertEquals("length", d.getName());
        assertSame(m, d.getMember());
        // The four factories take no, one, two or an array of arguments; each stores its index as
        // the call's result.
        Invocation[] calls = { MethodResolver.newCall(d, "ab", 0), MethodResolver.newCallOneArg(d, "ab", 1, "x"),
                MethodResolver.newCallTwoArgs(d, "ab", 2, "x", "y"),
                MethodResolver.newCallArray(d, "ab", 3, new Object[] { "x", "y", "z" }) };
        for (int i = 0; i < calls.length; i++) {
            assertEquals(i, ((ResultInvocation) calls[i]).getResult());
            assertEquals(i, ((MethodCall) calls[i]).args.length);
            // Every call reads as the descriptor's name with the member's declaration in brackets,
            // whatever its arguments.
            assertEquals("length(public int String.length())", calls[i].toString());
        }
    }
}
