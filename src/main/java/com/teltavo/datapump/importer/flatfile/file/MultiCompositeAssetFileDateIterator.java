/*
 * Groups the chunks from another iterator into lists of consecutive valid chunks that share a
 * composition attribute date. Invalid chunks are handed to a callback and dropped. The constructor
 * already reads ahead to the first valid chunk, so the callback can fire before next is ever
 * called. The look-ahead chunk held between calls starts each group, and next reads on until a
 * chunk with another date, which it keeps for the following group.
 */
package com.teltavo.datapump.importer.flatfile.file;

import com.google.common.base.Function;
import com.google.common.collect.Lists;

import java.util.Iterator;
import java.util.List;

import org.joda.time.LocalDate;

public class MultiCompositeAssetFileDateIterator implements Iterator<List<IMultiCompositeAssetChunk>> {
    private final Iterator<IMultiCompositeAssetChunk> iterator;
    private final Function<IMultiCompositeAssetChunk, Void> invalidFunction;
    private IMultiCompositeAssetChunk lastRead;
    private LocalDate currentDate;

    /**
     * Uses a callback that ignores invalid chunks.
     */
    public MultiCompositeAssetFileDateIterator(Iterator<IMultiCompositeAssetChunk> iterator) {
        this(iterator, new DoNothing());
    }

    public MultiCompositeAssetFileDateIterator(Iterator<IMultiCompositeAssetChunk> iterator,
                                               Function<IMultiCompositeAssetChunk, Void> invalidFunction) {
        this.iterator = iterator;
        this.invalidFunction = invalidFunction;

        this.lastRead = getNextValidComposite();
    }

    /*
     *  (non-Javadoc)
     *
     * @see java.util.Iterator#hasNext()
     */
    @Override
    public boolean hasNext() {
        return lastRead != null;
    }

    /*
     *  (non-Javadoc)
     *
     * @see java.util.Iterator#next()
     */
    @Override
    public List<IMultiCompositeAssetChunk> next() {
        List<IMultiCompositeAssetChunk> validSameDate = Lists.newArrayList();

        IMultiCompositeAssetChunk current = null;
        // When the look-ahead is null the input is used up, so the list comes back empty and the
        // current date keeps its last value.
        if(lastRead != null) {
            validSameDate.add(lastRead);
            currentDate = lastRead.getCompositionAttributeDate();
        }

        // Only adjacent chunks are grouped: dates D1, D1, D2, D1 give [D1, D1], [D2], [D1]. The
        // loop stops on the first valid chunk with a different date, or on null at the end, and
        // that becomes the next look-ahead.
        for(current = getNextValidComposite(); current != null && currentDate.equals(current.getCompositionAttributeDate());
            current = getNextValidComposite())
        {
            validSameDate.add(current);
        }

        lastRead = current;

        return validSameDate;
    }

    /*
     *  (non-Javadoc)
     *
     * @see java.util.Iterator#remove()
     */
    @Override
    public void remove() {
        throw new UnsupportedOperationException("Remove not allowed");
    }

    /**
     * Date of the group most recently returned by next; null before the first call.
     */
    public LocalDate getCurrentDate() {
        return currentDate;
    }

    private IMultiCompositeAssetChunk getNextValidComposite() {
        while (iterator.hasNext()) {
            IMultiCompositeAssetChunk retVal = iterator.next();

            if(retVal.isValid() == true) {
                return retVal;
            } else {
                invalidFunction.apply(retVal);
            }
        }

        return null;
    }

    private static final class DoNothing implements Function<IMultiCompositeAssetChunk, Void> {
        @Override
        public Void apply(IMultiCompositeAssetChunk input) {
            return null;
        }
    }
}
