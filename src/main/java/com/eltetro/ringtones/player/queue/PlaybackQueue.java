package com.eltetro.ringtones.player.queue;

import com.eltetro.ringtones.media.MediaRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The items to play, the one playing and where to start it. With shuffle on, next and previous
 * walk a shuffled order of the same items.
 */
public class PlaybackQueue implements Serializable {
    /**
     * The queue travels as a Serializable intent extra, so its items have to serialize as well.
     */
    private final List<MediaRequest> items;
    /**
     * Holds indexes into items. index is the playing item's place in items, not in order.
     */
    private final List<Integer> order = new ArrayList<>();
    private int index;
    /**
     * Fixed at construction and used only for the first item played.
     */
    private final long position;
    private boolean shuffled = false;

    public PlaybackQueue(List<MediaRequest> items, int index, long position) {
        // Copied, so later changes to the caller's list don't reach the queue.
        this.items = new ArrayList<>(items);
        // Not checked: index must lie within items unless items is empty.
        this.index = index;
        this.position = position;
        for (int i = 0; i < items.size(); i++) order.add(i);
    }

    public MediaRequest getItem() {
        // An empty queue has no item.
        return items.isEmpty() ? null : items.get(index);
    }

    public long getPosition() {
        return position;
    }

    /**
     * Moves to the next item; at the end it wraps only when wrap is set. Returns false when there
     * is no next item.
     */
    public boolean next(boolean wrap) {
        // Finds where the playing item sits in the order and steps from there. E.g. with order [2,
        // 0, 1] and index 0, next moves to 1 and previous moves to 2.
        int at = order.indexOf(index);
        if (at + 1 < order.size()) {
            index = order.get(at + 1);
        } else if (wrap && !order.isEmpty()) {
            index = order.get(0);
        } else {
            return false;
        }
        return true;
    }

    public boolean previous(boolean wrap) {
        int at = order.indexOf(index);
        if (at > 0) {
            index = order.get(at - 1);
        } else if (wrap && !order.isEmpty()) {
            index = order.get(order.size() - 1);
        } else {
            return false;
        }
        return true;
    }

    public boolean isShuffled() {
        return shuffled;
    }

    /**
     * Shuffles the order with the playing item first, or goes back to the list's order.
     */
    public void toggleShuffle() {
        // The order is rebuilt each time. Turning shuffle off restores list order with the same
        // item still playing.
        shuffled = !shuffled;
        order.clear();
        for (int i = 0; i < items.size(); i++) order.add(i);
        if (shuffled) {
            // Removes by value, not by position: the Integer argument selects remove(Object).
            order.remove(Integer.valueOf(index));
            Collections.shuffle(order);
            // The playing item goes first, so next plays the rest before wrapping. E.g. five items
            // with index 3 give 3 followed by 0, 1, 2 and 4 in random order.
            order.add(0, index);
        }
    }
}
