// Stand-in for the LayaAir runtime's runtime-proxy interface (kept under its obfuscated name h.a.a.b).
// Nothing calls any of its members, so it has none.
package h.a.a;

public interface b {
}
