/*
 * Checks the static zzb helpers through their observable results. The Collection overload returns
 * a copy that later changes to the source do not reach, and the shared Collections.emptyList() for
 * null or empty input. The List overload returns an unmodifiable, de-duplicated set, or the shared
 * Collections.emptySet() for null. A minimal subclass then shows isRestrictedToPlacesOpenNow is
 * false unless overridden.
 */
package com.google.android.gms.location.places;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.os.Parcel;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ZzbTest {

    @Test
    public void helpersCopyAndShareTheEmptyOnes() {
        List<String> source = new ArrayList<>(Arrays.asList("a", "b"));
        // The cast selects the Collection overload; a bare List argument would resolve to the more
        // specific List overload, which returns a Set.
        List<String> copy = zzb.zzb((Collection<String>) source);
        source.add("c");
        assertEquals(Arrays.asList("a", "b"), copy);
        assertSame(Collections.emptyList(), zzb.zzb((Collection<String>) null));
        assertSame(Collections.emptyList(), zzb.zzb((Collection<String>) new ArrayList<String>()));

        // Arrays.asList is a List, so this resolves to the Set-returning overload: three inputs
        // with "x" twice give two elements.
        Set<String> set = zzb.zzb(Arrays.asList("x", "y", "x"));
        assertEquals(new HashSet<>(Arrays.asList("x", "y")), set);
        try {
            set.add("z");
            fail("set is modifiable");
        } catch (UnsupportedOperationException expected) {
        }
        assertSame(Collections.emptySet(), zzb.zzb((List<String>) null));

        zzb filter = new zzb() {
            @Override
            public Set<String> getPlaceIds() {
                return Collections.emptySet();
            }

            @Override
            public void writeToParcel(Parcel parcel, int flags) {
            }
        };
        assertFalse(filter.isRestrictedToPlacesOpenNow());
    }
}
