package com.teltavo.datacontroller.cache;

import com.teltavo.model.AbstractIdentity;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import org.joda.time.LocalDate;

/**
 * Key of a cached entity: its name and date. A key also tells whether the cached value holds the
 * entity for all assets or only for some of them. Equality looks at name and date only, so a
 * lookup finds an entry whichever of the two forms either key has; CacheImpl.get then decides
 * from containsAllAssets whether the entry answers the lookup.
 */
public final class CacheKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;
	private final LocalDate date;
	private final boolean allAssets;

	private CacheKey(String name, LocalDate date, boolean allAssets) {
		this.name = name;
		this.date = date;
		this.allAssets = allAssets;
	}

	/**
	 * Key for a value that has no date, such as an asset or a currency.
	 */
	public static CacheKey create(String name) {
		return new CacheKey(name, null, true);
	}

	public static CacheKey create(String name, LocalDate date) {
		return new CacheKey(name, date, true);
	}

	public static CacheKey create(AbstractIdentity entity) {
		return new CacheKey(entity.getName(), entity.getDate(), true);
	}

	/**
	 * Key for a value that holds only some of the entity's assets (read with a restrict set).
	 */
	public static CacheKey createFromSomeAssets(String name, LocalDate date) {
		return new CacheKey(name, date, false);
	}

	public static CacheKey createFromSomeAssets(AbstractIdentity entity) {
		return new CacheKey(entity.getName(), entity.getDate(), false);
	}

	/**
	 * One key, as {@link #create(AbstractIdentity)} makes it, for each entity.
	 */
	public static Set<CacheKey> createKeys(Collection<? extends AbstractIdentity> entities) {
		Set<CacheKey> keys = new HashSet<CacheKey>();
		for (AbstractIdentity entity : entities) {
			keys.add(create(entity));
		}
		return keys;
	}

	public String getName() {
		return name;
	}

	public LocalDate getDate() {
		return date;
	}

	public boolean containsAllAssets() {
		return allAssets;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof CacheKey)) {
			return false;
		}
		CacheKey rhs = (CacheKey) obj;
		return Objects.equals(name, rhs.name) && Objects.equals(date, rhs.date);
	}

	@Override
	public int hashCode() {
		return Objects.hash(name, date);
	}

	@Override
	public String toString() {
		return "CacheKey[" + name + ", " + date + (allAssets ? "" : ", some assets") + "]";
	}
}
