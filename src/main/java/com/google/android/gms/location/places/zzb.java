/*
 * Abstract parcelable base whose subclasses supply a set of place IDs, with the open-now
 * restriction defaulting to false. Two static helpers normalise collections: a null or empty input
 * gives a shared empty collection, and any other input gives a fresh copy.
 */
package com.google.android.gms.location.places;

import androidx.annotation.Nullable;

import com.google.android.gms.common.internal.ShowFirstParty;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@ShowFirstParty
public abstract class zzb extends AbstractSafeParcelable {
    public abstract Set<String> getPlaceIds();

    public boolean isRestrictedToPlacesOpenNow() {
        return false;
    }

    static <E> List<E> zzb(@Nullable Collection<E> collection) {
        return (collection == null || collection.isEmpty()) ? Collections.<E>emptyList() : new ArrayList<E>(collection);
    }

    /**
     * A List argument selects this overload over the Collection one because it is more specific.
     * Duplicates collapse here, so [a, a, b] yields an unmodifiable set of two.
     */
    static <E> Set<E> zzb(List<E> list) {
        return (list == null || list.isEmpty()) ? Collections.<E>emptySet() : Collections.unmodifiableSet(new HashSet<E>(list));
    }
}
