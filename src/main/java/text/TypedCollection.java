package text;

import java.util.Collection;

import types.ItemHolder;

/**
 * A Collection that is also an ItemHolder.
 */
public interface TypedCollection extends Collection, ItemHolder {}
