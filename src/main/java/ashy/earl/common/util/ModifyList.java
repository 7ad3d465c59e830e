package ashy.earl.common.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A list that may be changed while it is iterated. While an iteration runs, a removed element is
 * no longer returned and an added one waits until every iteration has finished. An iteration
 * finishes when hasNext() returns false; a loop left early must call finishIterator().
 */
public class ModifyList<E> implements Iterable<E> {
    private final ArrayList<E> mItems = new ArrayList<>();
    private final ArrayList<E> mPendingAdds = new ArrayList<>();
    private int mIterating;
    private boolean mHasHoles;
    private int mSize;

    public synchronized boolean add(E e) {
        if (mIterating > 0) {
            mPendingAdds.add(e);
        } else {
            mItems.add(e);
        }
        mSize++;
        return true;
    }

    public synchronized boolean remove(E e) {
        if (mPendingAdds.remove(e)) {
            mSize--;
            return true;
        }
        int index = mItems.indexOf(e);
        if (index < 0) return false;
        if (mIterating > 0) {
            mItems.set(index, null);
            mHasHoles = true;
        } else {
            mItems.remove(index);
        }
        mSize--;
        return true;
    }

    public synchronized int size() {
        return mSize;
    }

    public synchronized boolean isEmpty() {
        return mSize == 0;
    }

    /**
     * Ends the innermost running iteration; needed only when a loop stops before its end.
     */
    public synchronized void finishIterator() {
        if (mIterating == 0) return;
        if (--mIterating > 0) return;
        if (mHasHoles) {
            mHasHoles = false;
            mItems.removeIf(item -> item == null);
        }
        mItems.addAll(mPendingAdds);
        mPendingAdds.clear();
    }

    @Override
    public synchronized Iterator<E> iterator() {
        mIterating++;
        return new Iterator<E>() {
            private int mIndex;
            private boolean mFinished;

            @Override
            public boolean hasNext() {
                synchronized (ModifyList.this) {
                    if (mFinished) return false;
                    while (mIndex < mItems.size() && mItems.get(mIndex) == null) mIndex++;
                    if (mIndex < mItems.size()) return true;
                    mFinished = true;
                    finishIterator();
                    return false;
                }
            }

            @Override
            public E next() {
                synchronized (ModifyList.this) {
                    if (!hasNext()) throw new NoSuchElementException();
                    return mItems.get(mIndex++);
                }
            }
        };
    }
}
