/*
 * Indexes taggable elements in memory by name and by date, so test doubles can answer
 * data-controller lookups without storage. Each element added through setIdentities goes into both
 * a name-keyed and a date-keyed TreeMap of TreeSets. The delete methods remove it from both, so
 * the two indexes keep listing the same elements. Queries either walk one index and filter by an
 * inclusive date range through isBetween, or read a single key. Buckets are TreeSets, so T's
 * natural ordering decides both the iteration order and which elements count as duplicates.
 */
package com.teltavo.reportgenerator.testutil.service;

import com.teltavo.model.Tag;
import com.teltavo.model.TaggableElement;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import org.joda.time.LocalDate;

public class DataControllerDelegate<T extends TaggableElement> {
	/**  By name set **/
	private final Map<String, Set<T>> nameMap = new TreeMap<String, Set<T>>();
	/** By date set **/
	private final Map<LocalDate, Set<T>> dateMap = new TreeMap<LocalDate, Set<T>>();

	public DataControllerDelegate() {
	}

	public DataControllerDelegate(T... identity) {
		this(Arrays.asList(identity));
	}

	public DataControllerDelegate(Collection<? extends T> identity) {
		setIdentities(identity);
	}

	/**
	 * Adds each element to both indexes without clearing earlier content, so repeated calls
	 * accumulate; an element that compares equal to one already in its bucket is not added again.
	 */
	public final void setIdentities(Collection<? extends T> identities) {
		for (T identity : identities) {
			putInMaps(identity);
		}
	}

	/**
	 * Unions every name bucket into a new HashSet, so the result can be changed without touching
	 * the indexes.
	 */
	public Set<T> getIdentities() {
		Set<T> identities = new HashSet<T>();
		for (String name : nameMap.keySet()) {
			Set<T> entryValue = nameMap.get(name);
			identities.addAll(entryValue);
		}
		return identities;
	}

	public T getIdentity(T identity) {
		return identity;
	}

	/**
	 * Copies the name's bucket and returns its first element whose date equals the given one. With
	 * a null date, any element of that name is returned. An unknown name, or no match on the date,
	 * gives null.
	 */
	public T getIdentity(String name, LocalDate date) {
		if (name == null) {
			throw new IllegalArgumentException("name cannot be null");
		}
		if (nameMap.get(name) != null) {
			Set<T> identityByName = new HashSet<T>();
			identityByName.addAll(nameMap.get(name));
			for (T identity : identityByName) {
				if (date != null && identity.getDate().equals(date) == false) {
					continue;
				}
				return identity;
			}
		}
		return null;
	}

	/**
	 * A non-null name yields the dates of that name's elements within the range; a null name
	 * yields every date key in the index within the range, whatever the name.
	 */
	public SortedSet<LocalDate> getIdentityDates(String name, LocalDate start, LocalDate end) {
		if (name != null) {
			return getIdentityDatesByName(name, start, end);
		} else {
			return getIdentityDatesByTimePeriod(start, end);
		}
	}

	/**
	 * Both bounds are null, so isBetween accepts every date and the result is the sorted names of
	 * all elements in the date index.
	 */
	public SortedSet<String> getIdentityNames() {
		SortedSet<String> identityNames = new TreeSet<String>();
		for (Map.Entry<LocalDate, Set<T>> entry : dateMap.entrySet()) {
			if (isBetween(entry.getKey(), null, null)) {
				identityNames.addAll(getNames(entry.getValue()));
			}
		}
		return identityNames;
	}

	/**
	 * Scans every name bucket; a name is added as soon as any of its elements, on any date,
	 * carries the tag.
	 */
	public SortedSet<String> getIdentityNamesForTag(Tag tag) {
		SortedSet<String> identityNames = new TreeSet<String>();

		for (Map.Entry<String, Set<T>> entry : nameMap.entrySet()) {
			for (T taggableElement : entry.getValue()) {
				if (taggableElement.getTags().contains(tag)) {
					identityNames.add(entry.getKey());
				}
			}
		}
		return identityNames;
	}

	public SortedSet<String> getIdentityNamesForTag(Tag tag, LocalDate start, LocalDate end) {
		
		final Set<T> taggedByTimeRange = getIdentityHeadersForTag(tag, start, end);
		
		return getNames(taggedByTimeRange);
	}

	/**
	 * Looks up the exact date only, then keeps the elements whose name is in names; no entry for
	 * the date gives an empty set.
	 */
	public Set<T> getIdentitiesByNamesAndDate(Set<String> names, LocalDate date) {
		Set<T> identities = new HashSet<T>();
		Set<T> identitiesByName = dateMap.get(date);
		if (identitiesByName != null) {
			for (T identity : identitiesByName) {
				if (names.contains(identity.getName())) {
					identities.add(identity);
				}
			}
		}
		return identities;
	}

	/**
	 * Merges the tags of all elements under the name across every date; an unknown name gives an
	 * empty set.
	 */
	public Set<Tag> getTagsForIdentityName(String name) {
		Set<Tag> tags = new HashSet<Tag>();

		Set<T> identitiesByName = nameMap.get(name);
		if (identitiesByName != null) {
			for (T identity : nameMap.get(name)) {
				tags.addAll(identity.getTags());
			}
		}

		return tags;
	}

	private SortedSet<String> getNames(Set<T> identities) {
		SortedSet<String> identityNames = new TreeSet<String>();
		for (T identity : identities) {
			identityNames.add(identity.getName());
		}
		return identityNames;
	}

	private SortedSet<LocalDate> getDates(Set<T> identities) {
		SortedSet<LocalDate> identityDates = new TreeSet<LocalDate>();
		for (T identity : identities) {
			identityDates.add(identity.getDate());
		}
		return identityDates;
	}

	/**
	 * Both insertions are needed to keep the name and date indexes in step; the get-or-create
	 * helpers make a bucket on first use.
	 */
	private void putInMaps(T identity) {
		getIdentitySet(identity.getName()).add(identity);
		getIdentitySet(identity.getDate()).add(identity);
	}
	private SortedSet<LocalDate> getIdentityDatesByName(String name, LocalDate start, LocalDate end) {
		return getDates(getIdentitiesByName(name, start, end));
	}

	private SortedSet<T> getIdentitiesByName(String name, LocalDate start, LocalDate end) {
		SortedSet<T> identities = new TreeSet<T>();
		Set<T> identitiesByName = nameMap.get(name);
		if (identitiesByName != null) {
			for (T identity : identitiesByName) {
				if (isBetween(identity.getDate(), start, end)) {
					identities.add(identity);
				}
			}
		}

		return identities;
	}

	/**
	 * Both bounds are inclusive and a null bound leaves that side open. For 2009-05-15 with start
	 * 2009-05-15 and end null, isAfterStart is true through equals and isBeforeEnd is true through
	 * the null check, so the date is in range.
	 */
	private boolean isBetween(LocalDate date, LocalDate start, LocalDate end) {
		boolean isAfterStart = (start == null || date.isAfter(start) || start.equals(date));
		boolean isBeforeEnd = (end == null || date.isBefore(end) || end.equals(date));
		return (isAfterStart && isBeforeEnd);
	}

	private SortedSet<LocalDate> getIdentityDatesByTimePeriod(LocalDate start, LocalDate end) {
		SortedSet<LocalDate> entityDates = new TreeSet<LocalDate>();
		for (LocalDate date : dateMap.keySet()) {
			if (isBetween(date, start, end)) {
				entityDates.add(date);
			}
		}
		return entityDates;
	}

	/**
	 * Get-or-create: a missing name gets a new empty bucket that stays in the map, so a caller
	 * using this for plain lookup adds an entry as a side effect.
	 */
	protected Set<T> getIdentitySet(String name) {
		Set<T> set = nameMap.get(name);
		if (set == null) {
			set = new TreeSet<T>();
			nameMap.put(name, set);
		}
		return set;
	}

	/**
	 * Same get-or-create rule for the date index; a bucket created here leaves its date as a key,
	 * which getIdentityDatesByTimePeriod will then list.
	 */
	protected Set<T> getIdentitySet(LocalDate date) {
		Set<T> set = dateMap.get(date);
		if (set == null) {
			set = new TreeSet<T>();
			dateMap.put(date, set);
		}
		return set;
	}

	/**
	 * Drops the whole name bucket. Then, for each removed element, it removes that name from the
	 * element's date bucket and drops the date key once that bucket is empty.
	 */
	public void deleteIdentity(String name) {
		Set<T> removedIdentities = nameMap.remove(name);
		if (removedIdentities != null) {
			for (T t : removedIdentities) {
				if (deleteIdentityFromDateSet(dateMap.get(t.getDate()), name)) {
					dateMap.remove(t.getDate());
				}
			}
		}
	}

	/**
	 * Removes the element with this name from the date bucket and the element with this date from
	 * the name bucket. Either key whose bucket ends up empty is dropped, and a key absent from one
	 * index is skipped there.
	 */
	public void deleteIdentity(String name, LocalDate date) {
		if (dateMap.get(date) != null) {
			if (deleteIdentityFromDateSet(dateMap.get(date), name)) {
				dateMap.remove(date);
			}
		}

		if (nameMap.get(name) != null) {
			if (deleteIdentityFromNameSet(nameMap.get(name), date)) {
				nameMap.remove(name);
			}
		}
	}

	/**
	 * Removes at most one element, the first with a matching name, and stops iterating right after
	 * the removal, since continuing over the set after remove could throw
	 * ConcurrentModificationException. It returns whether the bucket is now empty, which the
	 * caller uses to drop the date key.
	 */
	private boolean deleteIdentityFromDateSet(Set<T> dateSet, String name) {
		if (dateSet.isEmpty() == false) {
			for (T t : dateSet) {
				if (t.getName().equals(name)) {
					dateSet.remove(t);
					break;
				}
			}
		}
		return dateSet.isEmpty();
	}

	private boolean deleteIdentityFromNameSet(Set<T> nameSet, LocalDate date) {
		if (nameSet.isEmpty() == false) {
			for (T t : nameSet) {
				if (t.getDate().equals(date)) {
					nameSet.remove(t);
					break;
				}
			}
		}
		return nameSet.isEmpty();
	}

	public SortedSet<T> getIdentityHeaders(String name, LocalDate date1, LocalDate date2) {
		return getIdentitiesByName(name, date1, date2);
	}

	/**
	 * Walks the date keys within the inclusive range and collects every element there that carries
	 * the tag into a new sorted set.
	 */
	public SortedSet<T> getIdentityHeadersForTag(Tag tag, LocalDate date1, LocalDate date2) {
		SortedSet<T> identities = new TreeSet<T>();

		for (Map.Entry<LocalDate, Set<T>> entry : dateMap.entrySet()) {
			if (isBetween(entry.getKey(), date1, date2)) {
				for (T taggableElement : entry.getValue()) {
					if (taggableElement.getTags().contains(tag)) {
						identities.add(taggableElement);
					}
				}
			}
		}
		return identities;
	}
}
