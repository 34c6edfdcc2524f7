package com.teltavo.model;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.joda.time.LocalDate;

/**
 * Implements a class that contains attributes from {@link AbstractIdentity} and a set of
 * tags.
 */
public class TaggableElement extends AbstractIdentity {

	private static final long serialVersionUID = 1L;
	private Set<Tag> tags_;

	protected TaggableElement(String name, String description, LocalDate date, Set<Tag> tags) {
		super(name, description, date);
		// A null set gives an empty set. Otherwise the tags are copied, so later changes to the
		// caller's set are not seen here. Insertion order is kept.
		if(tags == null) {
			tags_ = new LinkedHashSet<>();
		} else {
			tags_ = new LinkedHashSet<>(tags);
		}
	}

	public Set<Tag> getTags() {
		return Collections.unmodifiableSet(tags_);
	}

	public void setTags(final Set<Tag> tags) {
		// Unlike the constructor, this takes no null. A null tags set throws NullPointerException.
		tags_ = new LinkedHashSet<>(tags);
	}

	public boolean addTag(final Tag tag) {
		return tags_.add(tag);
	}

	public boolean removeTag(final Tag tag) {
		return tags_.remove(tag);
	}

	public boolean containsTag(String s) {
		// Case-insensitive because Tag.equals ignores case.
		return containsTag(new Tag(s, null)); 
	}

	public boolean containsTag(final Tag tag) {
		return tags_.contains(tag);
	}

	/**
	 * Get the tag corresponding to the given name
	 * 
	 * @param name
	 * @return the first matching <code>Tag</code> with the given name field, if exists,
	 *         null otherwise.
	 */
	public Tag getTag(final String name) {
		for (Tag t : tags_) {
			// Case-sensitive, unlike containsTag. With a tag named "Beta", containsTag("beta") is
			// true but getTag("beta") returns null.
			if (t.getName().equals(name)) {
				return t;
			}
		}
		return null;
	}
}
