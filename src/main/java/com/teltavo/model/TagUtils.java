package com.teltavo.model;

/**
 * Helpers for {@link Tag}s.
 */
public final class TagUtils
{
  private TagUtils()
  {
  }

  /**
   * Returns the known system tag of that name (matched ignoring case, as Tag.equals does), so the
   * tag keeps the constant's description, or else a new tag with the name.
   */
  public static Tag createTagUsingPotentialTagConstant(String name)
  {
    Tag tag = new Tag(name);
    int i = Tag.KNOWN_SYSTEM_TAGS_ALL.indexOf(tag);
    if (i >= 0)
    {
      return Tag.KNOWN_SYSTEM_TAGS_ALL.get(i);
    }
    return tag;
  }
}
