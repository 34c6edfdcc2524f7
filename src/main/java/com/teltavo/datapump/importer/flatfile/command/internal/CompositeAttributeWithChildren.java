/*
 * Pairs a Double attribute with the set of child names recorded against it. Whether it counts as a
 * parent depends only on whether any child has been added.
 */
package com.teltavo.datapump.importer.flatfile.command.internal;

import com.teltavo.model.attribute.Attribute;
import com.google.common.collect.Sets;

import java.util.Set;

public final class CompositeAttributeWithChildren
{
  private Attribute<Double> attribute;
  private final Set<String> children;
  
  public CompositeAttributeWithChildren (Attribute<Double> attribute)
  {
    this.attribute = attribute;
    // A HashSet collapses duplicates, so adding "A" twice leaves one child.
    children = Sets.newHashSet();
  }

  public Attribute<Double> getAttribute() { return attribute; }
  public void setAttribute(Attribute<Double> attribute) { this.attribute = attribute; }
  
  public void addChild (String child)
  {
    children.add(child);
  }
  
  public boolean isParent()
  {
    return !children.isEmpty();
  }

  public boolean hasNoChildren()
  {
  	return children.isEmpty();
  }
  
  /**
   * Returns the internal set itself, so changes made through it also change isParent and
   * hasNoChildren.
   */
  public Set<String> getChildren() { return children; }
  
  public boolean isEmpty()
  {
  	// Delegates to the wrapped attribute, so the attribute must be non-null here.
  	return this.getAttribute().isEmpty();
  }
}
