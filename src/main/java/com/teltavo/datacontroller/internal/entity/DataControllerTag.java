/*
 * Exposes tag lookup and saving by forwarding to one injected TagManager after checking arguments
 * for null. Saves add the current user's name and the active-transaction flag from the inherited
 * context. No cache is held here, so clearing caches does nothing.
 */
package com.teltavo.datacontroller.internal.entity;

import com.teltavo.datacontroller.entity.IDataControllerTag;
import com.teltavo.datacontroller.internal.AbstractDataController;
import com.teltavo.datacontroller.internal.manager.TagManager;
import com.teltavo.model.Tag;
import com.google.common.base.Preconditions;
import com.google.inject.Inject;

import java.util.Set;
import java.util.SortedSet;

public final class DataControllerTag extends AbstractDataController implements IDataControllerTag
{
	private final TagManager tagManager;

	/*
	 * ---------- Constructors ----------
	 */
	@Inject
	private DataControllerTag(TagManager tagManager)
	{
		this.tagManager = tagManager;
	}

	@Override
	public void clearCaches()
	{
		// NOOP
	}

	@Override
	public Tag getTag(String tagName)
	{
		// A null name fails fast with a NullPointerException whose message is the argument name,
		// before the manager is called.
		Preconditions.checkNotNull(tagName, "name");
		return this.tagManager.get(tagName);
	}
	
	@Override
	public SortedSet<Tag> getTagSet()
	{
		return this.tagManager.getSet();
	}
	
	@Override
	public void saveTag(Tag entity)
	{
		Preconditions.checkNotNull(entity, "entity");
		// The username and transaction flag are read from the context on each call rather than
		// stored in the controller.
		this.tagManager.save(entity, this.getContext().getUserCredentials().getUsername(), this.getContext().isActiveTransaction());
	}

	@Override
	public void saveTagSet(Set<? extends Tag> entities)
	{
		// Only the set reference is checked; null elements inside it pass through to the manager
		// unchanged.
		Preconditions.checkNotNull(entities, "entities");
		this.tagManager.saveSet(entities, this.getContext().getUserCredentials().getUsername(), this.getContext().isActiveTransaction());
	}

	@Override
	public void deleteTag(String tagName)
	{
		Preconditions.checkNotNull(tagName, "name");
		throw new UnsupportedOperationException("Not yet implemented");
	}

	@Override
	public void renameTag(String oldTagName, String newTagName)
	{
		Preconditions.checkNotNull(oldTagName, "oldName");
		Preconditions.checkNotNull(newTagName, "newName");
		throw new UnsupportedOperationException("Not yet implemented");
	}
}
