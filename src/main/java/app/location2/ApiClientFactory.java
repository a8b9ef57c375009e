package app.location2;

import e.c.a.a.k_2;

/**
 * Each call to a() returns what e0() yields; this class keeps no instance.
 */
public class ApiClientFactory extends e.c.a.a.z.a {
    @Override
    public k_2 a() {
        return e.h.a.c.b.b_2.e0();
    }
}
