// Stand-in for Luban (top.zibin.luban), which isn't served by the registry.
package top.zibin.luban;

public interface CompressionPredicate {
    /** false leaves the file uncompressed. */
    boolean apply(String path);
}
