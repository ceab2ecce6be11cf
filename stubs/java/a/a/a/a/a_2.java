// Stand-in for an obfuscator's hidden-string helper (its class is not in the sources): decodes
// nothing and returns the given string followed by the number as text.
package a.a.a.a;

public class a_2 {

    public static String a(String s, long id) {
        return s + id;
    }
}
