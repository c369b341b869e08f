/*
 * Keeps a list of HListElement items with one current item, a scroll position (the first visible
 * index) and a selected flag per item. The inner ListHandler stores items and flags in two
 * parallel arrays and replaces both arrays on every insert or remove. State changes are reported
 * to the installed HListGroupLook through widgetChanged, using one reused HChangeData whose hint
 * and data are overwritten before each call. Selection and current-item changes then reach item
 * listeners through fireHItemListeners. Incoming item events move the current item or toggle
 * selection only while selection mode is on, and focus gain or loss turns that mode on or off;
 * other focus work goes to a FocusManager.
 */
package org.havi.ui;

import com.philips.bluray.logger.Log;

import java.awt.Dimension;

import org.havi.ui.event.HFocusEvent;
import org.havi.ui.event.HFocusListener;
import org.havi.ui.event.HItemEvent;
import org.havi.ui.event.HItemListener;

public class HListGroup extends HVisible implements HItemValue {

    /**
     * Returned by getIndex when the element is not in the list.
     */
    public static final int ITEM_NOT_FOUND = -1;
    /**
     * Passed as the index to addItem or addItems to append; ListHandler turns it into the current
     * length.
     */
    public static final int ADD_INDEX_END = -1;
    /**
     * These four negative values are written into labelSize and iconSize when setLabelSize or
     * setIconSize receives null.
     */
    public static final int DEFAULT_LABEL_WIDTH = -1;
    public static final int DEFAULT_LABEL_HEIGHT = -2;
    public static final int DEFAULT_ICON_WIDTH = -3;
    public static final int DEFAULT_ICON_HEIGHT = -4;
    /**
     * Installed by every constructor; setDefaultLook affects only groups built after the call.
     */
    private static HListGroupLook defaultLook = null;
    /**
     * This class name is the log tag.
     */
    private final static String ENTNAME = HListGroup.class.getName();

    /**
     * A single change record reused by every widgetChanged call, so a look that kept the array
     * would later see overwritten hint and data values.
     */
    private final HChangeData changeData[] = new HChangeData[] {
            new HChangeData(0, null)
    };
    /**
     * currentItem and currentItemIndex are always updated together; null and -1 mean there is no
     * current item.
     */
    private HListElement currentItem = null;
    private int currentItemIndex = -1;
    private ListHandler listHandler = new ListHandler();
    private boolean multiSelection = false;
    private FocusManager fm;
    private HItemListener itemListener = null;
    private HSound selectionSound = null;
    /**
     * Index of the first visible item, or -1 when unset; the first add sets it to 0 and
     * removeAllItems sets it back to -1.
     */
    private int scrollPosition = -1;
    private int orientation = ORIENT_TOP_TO_BOTTOM;
    /**
     * While false, ITEM_SET_NEXT, ITEM_SET_PREVIOUS, ITEM_SET_CURRENT and
     * ITEM_TOGGLE_SELECTED_CURRENT are ignored by processHItemEvent.
     */
    private boolean selectionMode = false;
    /**
     * labelSize and iconSize are changed in place by their setters, and their getters return these
     * same objects, so a caller who edits a returned Dimension changes the stored size without
     * notifying the look.
     */
    private Dimension labelSize = new Dimension(DEFAULT_LABEL_WIDTH, DEFAULT_LABEL_HEIGHT);
    private Dimension iconSize = new Dimension(DEFAULT_ICON_WIDTH, DEFAULT_ICON_HEIGHT);

    static 
    {
        HListGroup.defaultLook = new HListGroupLook();
    }

    public HListGroup()
    {
        this(null);
    }

    public HListGroup(HListElement elems[])
    {
        this(elems, 0, 0, -1, -1);
    }

    /**
     * With a non-empty array, the current index is set to 0 before addItems runs, so addItems sees
     * a current item and skips its setCurrentItem(0); construction therefore fires no
     * ITEM_SET_CURRENT event.
     */
    public HListGroup(HListElement elems[], int x, int y, int w, int h)
    {
        super(null, x, y, w, h);
        if(elems != null && elems.length > 0)
        {
            scrollPosition = 0;
            currentItemIndex = 0;
            currentItem = elems[currentItemIndex];
            addItems(elems, ADD_INDEX_END);
        }
        try
        {
            // The override of setLook rejects only a non-null look that is not an HListGroupLook,
            // and defaultLook is typed HListGroupLook, so this class's own check cannot be the
            // cause of the ignored exception.
            setLook(defaultLook);
        }
        catch(HInvalidLookException _ex) { }
        // fm is created last; the focus listener, sound and move methods all delegate to it.
        fm = new FocusManager(this);
    }

    public void addHFocusListener(HFocusListener l)
    {
        fm.addHFocusListener(l);
    }

    /**
     * Inserts one element, shifts the current index if the new element lands at or before it, and
     * reports the old contents to the look under hint 14. Unlike addItems, this does not give a
     * list with no current item a current item; addNotify does that later. Example: with 3 items
     * and current index 1, addItem(e, 1) puts e at 1, and the old current element moves to 2, so
     * setCurrentItem(2) is called.
     */
    public void addItem(HListElement elem, int index)
    {
        // Taking this reference before the insert keeps the old contents, because ListHandler
        // allocates new arrays instead of writing into this one.
        HListElement oldElems[] = getListContent();
        if(elem == null)
            throw new NullPointerException();
        // Duplicates are detected by identity, so an equal but distinct element is accepted.
        if(listHandler.findElement(elem))
            throw new IllegalArgumentException();
        // Accepted positions are ADD_INDEX_END, 0 through getNumItems() inclusive (the last means
        // append), or any index when the list is empty; every other index throws
        // IndexOutOfBoundsException before anything changes.
        if(index == ADD_INDEX_END || index == 0 || index > 0 && index <= getNumItems() || listHandler.size() == 0)
        {
            if(scrollPosition == -1)
                scrollPosition = 0;
            listHandler.addElementAt(elem, index);
            HLook look = getLook();
            if(look != null)
            {
                changeData[0].hint = 14;
                changeData[0].data = oldElems;
                look.widgetChanged(this, changeData);
            }
            int oldCurrentItemIndex = getCurrentIndex();
            // An append never moves existing items, so only an explicit index can push the current
            // element down.
            if(index != ADD_INDEX_END && index <= oldCurrentItemIndex)
                setCurrentItem(oldCurrentItemIndex + 1);
        } else
        {
            throw new IndexOutOfBoundsException();
        }
    }

    public void addItemListener(HItemListener l)
    {
        // HEventMulticaster chains the listeners; the field stays null while there are none.
        itemListener = HEventMulticaster.add(itemListener, l);
    }

    /**
     * Every element is checked for duplicates before anything is inserted, so one duplicate
     * rejects the whole batch and leaves the list unchanged. Example of the shift below: with
     * current index 2, inserting 3 elements at index 1 moves the current element to 5.
     */
    public void addItems(HListElement elems[], int index)
    {
        if(elems == null)
            throw new NullPointerException();
        for(int i = 0; i < elems.length; i++)
            if(listHandler.findElement(elems[i]))
                throw new IllegalArgumentException();

        if(index == ADD_INDEX_END || index == 0 || index > 0 && index <= getNumItems() || listHandler.size() == 0)
        {
            HListElement oldElems[] = getListContent();
            listHandler.addElementsAt(elems, index);
            HLook look = getLook();
            if(look != null)
            {
                changeData[0].hint = 14;
                changeData[0].data = oldElems;
                look.widgetChanged(this, changeData);
            }
            if(scrollPosition == -1)
                scrollPosition = 0;
            // Gives a list that had no current item its first element as current. Inserting at or
            // before the current index pushes the current element down by the number inserted, as
            // in addItem.
            if(getCurrentIndex() == -1)
                setCurrentItem(0);
            else
            if(index != ADD_INDEX_END && index <= getCurrentIndex())
                setCurrentItem(getCurrentIndex() + elems.length);
        } else
        {
            throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Gives the group a current item when items exist but none is current, which can happen after
     * addItem into an empty list.
     */
    public void addNotify()
    {
        super.addNotify();
        if(currentItemIndex == -1 && getNumItems() > 0)
            setCurrentItem(0);
    }

    /**
     * Does nothing, and fires no event, when nothing is selected. Otherwise it clears every flag
     * through setSelectedAt so that the counter drops to 0, sends the previously selected elements
     * to the look under hint 23, plays the selection sound and fires ITEM_SELECTION_CLEARED.
     */
    public void clearSelection()
    {
        HListElement itemSelArray[] = getSelection();
        if(itemSelArray != null && itemSelArray.length > 0)
        {
            for(int i = 0; i < listHandler.size(); i++)
                listHandler.setSelectedAt(i, false);

            HLook look = getLook();
            if(look != null)
            {
                changeData[0].hint = 23;
                changeData[0].data = itemSelArray;
                look.widgetChanged(this, changeData);
            }
            if(selectionSound != null)
                selectionSound.play();
            fireHItemListeners(new HItemEvent(this, HItemEvent.ITEM_SELECTION_CLEARED, null));
        }
    }

    /**
     * Disabled components notify no one. ITEM_TOGGLE_SELECTED_CURRENT reaches no listener, and
     * unknown ids are only logged.
     */
    private void fireHItemListeners(HItemEvent evt)
    {
        if(!isEnabled())
            return;
        // Selection ids go to selectionChanged and current-item ids go to currentItemChanged on
        // the chained listener.
        switch(evt.getID())
        {
        case HItemEvent.ITEM_START_CHANGE: 
        case HItemEvent.ITEM_SELECTED: 
        case HItemEvent.ITEM_CLEARED: 
        case HItemEvent.ITEM_SELECTION_CLEARED: 
        case HItemEvent.ITEM_END_CHANGE: 
            if(itemListener != null)
                itemListener.selectionChanged(evt);
            break;

        case HItemEvent.ITEM_TOGGLE_SELECTED_CURRENT: 
            break;

        case HItemEvent.ITEM_SET_CURRENT: 
        case HItemEvent.ITEM_SET_PREVIOUS: 
        case HItemEvent.ITEM_SET_NEXT: 
            if(itemListener != null)
                itemListener.currentItemChanged(evt);
            break;

        default:
            Log.debug(ENTNAME, "HListGroup.fireHItemListeners() received invalid event id");
            break;
        }
    }

    public int getCurrentIndex()
    {
        return currentItemIndex;
    }

    public HListElement getCurrentItem()
    {
        return currentItem;
    }

    public static HListGroupLook getDefaultLook()
    {
        return defaultLook;
    }

    public HSound getGainFocusSound()
    {
        return fm.getGainFocusSound();
    }

    public Dimension getIconSize()
    {
        return iconSize;
    }

    /**
     * Compares with != rather than equals, so it returns the index only for the same instance;
     * null returns ITEM_NOT_FOUND.
     */
    public int getIndex(HListElement elem)
    {
        int rc = ITEM_NOT_FOUND;
        if(elem != null)
        {
            int i = 0;
            for(int size = listHandler.size(); i < size; i++)
            {
                if(listHandler.elems[i] != elem)
                    continue;
                rc = i;
                break;
            }

        }
        return rc;
    }

    /**
     * A negative index throws, but an index past the end returns null.
     */
    public HListElement getItem(int index)
    {
        HListElement rc = null;
        if(index < 0)
            throw new IllegalArgumentException();
        if(index < listHandler.size())
            rc = listHandler.elems[index];
        return rc;
    }

    public Dimension getLabelSize()
    {
        return labelSize;
    }

    /**
     * Returns the handler's own array, or null when the list is empty; writing into it changes the
     * list directly, while later adds and removes install new arrays and leave it as it was.
     */
    public HListElement[] getListContent()
    {
        return listHandler.elems;
    }

    public HSound getLoseFocusSound()
    {
        return fm.getLoseFocusSound();
    }

    public HNavigable getMove(int keycode)
    {
        return fm.getMove(keycode);
    }

    public boolean getMultiSelection()
    {
        return multiSelection;
    }

    public int[] getNavigationKeys()
    {
        return fm.getNavigationKeys();
    }

    public int getNumItems()
    {
        return listHandler.size();
    }

    public int getNumSelected()
    {
        return listHandler.getNumSelected();
    }

    public int getOrientation()
    {
        return orientation;
    }

    public int getScrollPosition()
    {
        return scrollPosition;
    }

    /**
     * Returns null rather than an empty array when nothing is selected; elements appear in index
     * order, and the array is sized from the selection counter.
     */
    public HListElement[] getSelection()
    {
        int numSel = getNumSelected();
        HListElement rc[] = null;
        if(numSel > 0)
        {
            rc = new HListElement[numSel];
            int i = 0;
            int j = 0;
            for(int size = listHandler.size(); j < size; j++)
                if(listHandler.isSelectedAt(j))
                {
                    rc[i] = listHandler.elems[j];
                    i++;
                }

        }
        return rc;
    }

    public int[] getSelectionIndices()
    {
        int numSel = getNumSelected();
        int rc[] = null;
        if(numSel > 0)
        {
            rc = new int[numSel];
            int i = 0;
            int j = 0;
            for(int size = listHandler.size(); j < size; j++)
                if(listHandler.isSelectedAt(j))
                {
                    rc[i] = j;
                    i++;
                }

        }
        return rc;
    }

    public boolean getSelectionMode()
    {
        return selectionMode;
    }

    public HSound getSelectionSound()
    {
        return selectionSound;
    }

    /**
     * Called after an element is removed, to repair the current index. If the removed element was
     * current and it was last, the new last element becomes current, or -1 when the list is now
     * empty. Otherwise the following element has slid into the same index, so the update is forced
     * with ignoreDup to notify the look and listeners even though the index is unchanged. A
     * removal before the current element shifts it down: current 4, removing 2, gives current 3.
     */
    private void handleDeletedItemIndex(int itemThatWasDeletedIndex, int numSelBefore)
    {
        if(itemThatWasDeletedIndex == currentItemIndex)
        {
            int newNumItems = listHandler.size();
            if(itemThatWasDeletedIndex >= newNumItems)
                setCurrentItem(newNumItems - 1);
            else
                setCurrentItemOverrride(itemThatWasDeletedIndex, true);
        } else
        if(itemThatWasDeletedIndex < currentItemIndex)
            setCurrentItem(currentItemIndex - 1);
        if(numSelBefore > 0 && getNumSelected() == 0)
            clearSelection();
    }

    /**
     * Unlike setSelectedAt in ListHandler, an out-of-range index throws here instead of returning
     * false.
     */
    public boolean isItemSelected(int i)
    {
        boolean rc = false;
        if(i < 0 || i >= listHandler.size())
            throw new IllegalArgumentException();
        if(listHandler.isSelectedAt(i))
            rc = true;
        return rc;
    }

    public boolean isSelected()
    {
        return fm.isSelected();
    }

    public void processHFocusEvent(HFocusEvent evt)
    {
        // FocusManager sees the event first; then selection mode follows focus, on when focus is
        // gained and off when it is lost.
        fm.processHFocusEvent(evt);
        switch(evt.getID())
        {
        case HFocusEvent.FOCUS_GAINED: 
            setSelectionMode(true);
            break;

        case HFocusEvent.FOCUS_LOST: 
            setSelectionMode(false);
            break;

        default:
            Log.debug(ENTNAME, "HListGroup.processHFocusEvent(): invalid focus event id");
            break;
        }
    }

    /**
     * Disabled groups ignore all item events. Page moves run whether or not selection mode is on,
     * while single-step moves, toggling and ITEM_SET_CURRENT need it. ITEM_SELECTED and
     * ITEM_CLEARED are accepted but cause nothing.
     */
    public void processHItemEvent(HItemEvent evt)
    {
        if(!isEnabled())
            return;
        switch(evt.getID())
        {
        case HItemEvent.ITEM_START_CHANGE: 
            if(getInteractionState() == FOCUSED_STATE)
                setSelectionMode(true);
            break;

        case HItemEvent.ITEM_TOGGLE_SELECTED_CURRENT: 
            if(getSelectionMode() && currentItemIndex >= 0 && currentItemIndex < listHandler.size())
                setItemSelected(currentItemIndex, !isItemSelected(currentItemIndex));
            break;

        case HItemEvent.ITEM_SCROLL_PAGE_MORE: 
            setFocusToNextPage();
            break;

        case HItemEvent.ITEM_SELECTED: 
        case HItemEvent.ITEM_CLEARED: 
            break;

        case HItemEvent.ITEM_SCROLL_PAGE_LESS: 
            setFocusToPrevPage();
            break;

        case HItemEvent.ITEM_SELECTION_CLEARED: 
            clearSelection();
            break;

        case HItemEvent.ITEM_SET_NEXT: 
            // setCurrentItem already fired ITEM_SET_CURRENT, so listeners receive that and then
            // this ITEM_SET_NEXT, but only if the move happened.
            if(getSelectionMode() && setFocusToNextListElement())
                fireHItemListeners(evt);
            break;

        case HItemEvent.ITEM_SET_PREVIOUS: 
            if(getSelectionMode() && setFocusToPrevListElement())
                fireHItemListeners(evt);
            break;

        case HItemEvent.ITEM_END_CHANGE: 
            setSelectionMode(false);
            break;

        case HItemEvent.ITEM_SET_CURRENT: 
            // The event's item must be an Integer index; any other type fails this cast.
            if(getSelectionMode())
                setCurrentItem(((Integer)evt.getItem()).intValue());
            break;

        default:
            Log.debug(ENTNAME, "HListGroup.processHItemEvent() received in invalid event id");
            break;
        }
    }

    public void removeAllItems()
    {
        // An empty list is left alone and produces no look or listener calls.
        int size = getNumItems();
        if(size != 0)
        {
            HListElement oldElems[] = getListContent();
            int numSelBefore = getNumSelected();
            // Cleared while the items are still there: clearSelection tells only of a selection it
            // finds.
            if(numSelBefore > 0)
                clearSelection();
            listHandler.removeAllElements();
            HLook look = getLook();
            if(look != null)
            {
                changeData[0].hint = 14;
                changeData[0].data = oldElems;
                look.widgetChanged(this, changeData);
            }
            // Fires ITEM_SET_CURRENT and notifies the look with the old index, and also resets the
            // scroll position to -1.
            setCurrentItem(-1);
            setScrollPosition(-1);
        }
    }

    public void removeHFocusListener(HFocusListener l)
    {
        fm.removeHFocusListener(l);
    }

    /**
     * An out-of-range index returns null without throwing or notifying.
     */
    public HListElement removeItem(int index)
    {
        HListElement rc = null;
        if(index >= 0 && index < listHandler.size())
        {
            int numSelBefore = getNumSelected();
            rc = listHandler.elems[index];
            // The only selected item is deselected while it is still in the list, so that
            // clearSelection finds it and tells the look and the listeners.
            if(numSelBefore == 1 && listHandler.isSelectedAt(index))
                clearSelection();
            listHandler.removeElementAt(index);
            // The current index is repaired only after the arrays shrink, because
            // handleDeletedItemIndex reads the new size.
            handleDeletedItemIndex(index, numSelBefore);
            HLook look = getLook();
            if(look != null)
            {
                changeData[0].hint = 14;
                changeData[0].data = null;
                look.widgetChanged(this, changeData);
            }
        }
        return rc;
    }

    public void removeItemListener(HItemListener l)
    {
        itemListener = HEventMulticaster.remove(itemListener, l);
    }

    /**
     * Returns false, with no notification, for an index that is already current or out of range
     * other than -1.
     */
    public boolean setCurrentItem(int itemIndex)
    {
        return setCurrentItemOverrride(itemIndex, false);
    }

    // ignoreDup forces the update even when itemIndex is already the current item
    private boolean setCurrentItemOverrride(int itemIndex, boolean ignoreDup)
    {
        boolean rc = false;
        if(itemIndex >= 0 && itemIndex < listHandler.size() && (itemIndex != currentItemIndex || ignoreDup))
        {
            int oldCurrentItemIndex = currentItemIndex;
            currentItem = listHandler.elems[itemIndex];
            currentItemIndex = itemIndex;
            HLook look = getLook();
            if(look != null)
            {
                // This cast relies on setLook accepting only HListGroupLook instances.
                HListGroupLook hlgLook = (HListGroupLook)look;
                int numVis = hlgLook.getNumVisible(this);
                // When the look reports no visible rows, only the upward adjustment below can
                // apply.
                if(currentItemIndex >= scrollPosition + numVis && numVis > 0)
                    setScrollPosition(currentItemIndex - numVis + 1);
                else
                if(currentItemIndex < scrollPosition)
                    setScrollPosition(currentItemIndex);
                changeData[0].hint = 12;
                changeData[0].data = new Integer(oldCurrentItemIndex);
                look.widgetChanged(this, changeData);
            }
            rc = true;
            fireHItemListeners(new HItemEvent(this, HItemEvent.ITEM_SET_CURRENT, null));
        } else
        if(itemIndex == -1)
        {
            int oldCurrentItemIndex = currentItemIndex;
            currentItem = null;
            currentItemIndex = -1;
            setScrollPosition(-1);
            HLook look = getLook();
            if(look != null)
            {
                changeData[0].hint = 12;
                changeData[0].data = new Integer(oldCurrentItemIndex);
                look.widgetChanged(this, changeData);
            }
            rc = true;
            fireHItemListeners(new HItemEvent(this, HItemEvent.ITEM_SET_CURRENT, null));
        }
        return rc;
    }

    public static void setDefaultLook(HListGroupLook value)
    {
        defaultLook = value;
    }

    /**
     * Returns true only when the current item moved; at the last item it stays put rather than
     * wrapping, and with no current item it moves to index 0.
     */
    private boolean setFocusToNextListElement()
    {
        boolean rc = false;
        if(getSelectionMode())
        {
            int nItems = getNumItems();
            if(currentItemIndex >= 0)
            {
                if(currentItemIndex < nItems - 1)
                {
                    setCurrentItem(currentItemIndex + 1);
                    rc = true;
                }
            } else
            if(nItems > 0)
            {
                setCurrentItem(0);
                rc = true;
            }
        }
        return rc;
    }

    /**
     * Needs a look to know how many rows are visible. If the current item is already the last
     * visible row, it jumps numVis-1 further, clamped to the last item; otherwise it moves to the
     * last visible row. Example: 4 visible rows, scroll 0, current 1, gives 3; a second call gives
     * 6, which setCurrentItem then scrolls into view with scroll 3.
     */
    private void setFocusToNextPage()
    {
        HLook look = getLook();
        if(look != null)
        {
            int nItems = getNumItems();
            if(currentItemIndex >= 0)
            {
                if(currentItemIndex < nItems - 1)
                {
                    HListGroupLook hlgLook = (HListGroupLook)look;
                    int numVis = hlgLook.getNumVisible(this);
                    if(currentItemIndex == (scrollPosition + numVis) - 1)
                    {
                        int nextItemIndex = (currentItemIndex + numVis) - 1;
                        if(nextItemIndex > getNumItems() - 1)
                            nextItemIndex = getNumItems() - 1;
                        setCurrentItem(nextItemIndex);
                    } else
                    {
                        setCurrentItem((scrollPosition + numVis) - 1);
                    }
                }
            } else
            if(nItems > 0)
                setCurrentItem(0);
        }
    }

    /**
     * With no current item it moves to index 0 but returns false, so processHItemEvent does not
     * forward ITEM_SET_PREVIOUS; at index 0 it stays and returns false.
     */
    private boolean setFocusToPrevListElement()
    {
        boolean rc = false;
        if(currentItemIndex == -1)
        {
            if(getNumItems() > 0)
                setCurrentItem(0);
        } else
        if(currentItemIndex >= 0)
        {
            if(currentItemIndex > 0)
            {
                setCurrentItem(currentItemIndex - 1);
                rc = true;
            }
        } else
        {
            int nItems = getNumItems();
            if(nItems > 0)
            {
                setCurrentItem(nItems - 1);
                rc = true;
            }
        }
        return rc;
    }

    /**
     * Mirror of setFocusToNextPage. If the current item is the first visible row, it jumps
     * numVis-1 back, clamped to 0; otherwise it moves to the first visible row. Example: 4 visible
     * rows, scroll 3, current 5, gives 3; a second call gives 0. With no current item it moves to
     * the last item.
     */
    private void setFocusToPrevPage()
    {
        HLook look = getLook();
        if(look != null)
            if(currentItemIndex >= 0)
            {
                if(currentItemIndex > 0)
                {
                    HListGroupLook hlgLook = (HListGroupLook)look;
                    int numVis = hlgLook.getNumVisible(this);
                    if(currentItemIndex == scrollPosition)
                    {
                        int prevIndex = (currentItemIndex - numVis) + 1;
                        if(prevIndex < 0)
                            prevIndex = 0;
                        setCurrentItem(prevIndex);
                    } else
                    {
                        setCurrentItem(scrollPosition);
                    }
                }
            } else
            {
                int nItems = getNumItems();
                if(nItems > 0)
                    setCurrentItem(nItems - 1);
            }
    }

    public void setFocusTraversal(HNavigable up, HNavigable down, HNavigable left, HNavigable right)
    {
        fm.setFocusTraversal(up, down, left, right);
    }

    public void setGainFocusSound(HSound value)
    {
        fm.setGainFocusSound(value);
    }

    /**
     * Copies the values into the existing Dimension, and null restores the negative defaults. The
     * look always gets hint 15 with a copy of the old size, even when nothing changed.
     */
    public void setIconSize(Dimension value)
    {
        Dimension oldVal = new Dimension(iconSize.width, iconSize.height);
        if(value != null)
        {
            iconSize.width = value.width;
            iconSize.height = value.height;
        } else
        {
            iconSize.width = DEFAULT_ICON_WIDTH;
            iconSize.height = DEFAULT_ICON_HEIGHT;
        }
        HLook look = getLook();
        if(look != null)
        {
            changeData[0].hint = 15;
            changeData[0].data = oldVal;
            look.widgetChanged(this, changeData);
        }
    }

    /**
     * An out-of-range index throws; asking for the state an item already has does nothing. In
     * single-selection mode, selecting an item first clears the one already selected without a
     * separate ITEM_CLEARED event, so listeners see only ITEM_SELECTED for the new item. Example:
     * item 2 selected, setItemSelected(5, true) clears 2, sets 5 and fires one ITEM_SELECTED for
     * element 5; the look receives the old selection containing element 2.
     */
    public void setItemSelected(int index, boolean selected)
    {
        if(index >= 0 && index < listHandler.size())
        {
            if(isItemSelected(index) != selected)
            {
                HListElement oldSelectedItems[] = getSelection();
                int indexSelected;
                if(selected && !getMultiSelection())
                {
                    indexSelected = -1;
                    int selectedIndices[] = getSelectionIndices();
                    if(selectedIndices != null && selectedIndices.length > 0)
                    {
                        if(selectedIndices.length != 1)
                            Log.debug(ENTNAME, "HListGroup.setItemSelected(" + index + ", " + selected + ") found " + selectedIndices.length + " items selected while in single " + "selection mode");
                        indexSelected = selectedIndices[0];
                    }
                    if(indexSelected != index && indexSelected != -1)
                        listHandler.setSelectedAt(indexSelected, false);
                }
                listHandler.setSelectedAt(index, selected);
                HLook look = getLook();
                if(look != null)
                {
                    changeData[0].hint = 23;
                    changeData[0].data = oldSelectedItems;
                    look.widgetChanged(this, changeData);
                }
                if(selectionSound != null)
                    selectionSound.play();
                fireHItemListeners(new HItemEvent(this, selected ? HItemEvent.ITEM_SELECTED : HItemEvent.ITEM_CLEARED, getItem(index)));
            }
        } else
        {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Same pattern as setIconSize, reported under hint 16.
     */
    public void setLabelSize(Dimension value)
    {
        Dimension oldVal = new Dimension(labelSize.width, labelSize.height);
        if(value != null)
        {
            labelSize.width = value.width;
            labelSize.height = value.height;
        } else
        {
            labelSize.width = DEFAULT_LABEL_WIDTH;
            labelSize.height = DEFAULT_LABEL_HEIGHT;
        }
        HLook look = getLook();
        if(look != null)
        {
            changeData[0].hint = 16;
            changeData[0].data = oldVal;
            look.widgetChanged(this, changeData);
        }
    }

    /**
     * removeAllItems fires its clear and current-item events first; null leaves the list empty.
     */
    public void setListContent(HListElement newElems[])
    {
        removeAllItems();
        if(newElems != null)
            addItems(newElems, ADD_INDEX_END);
    }

    /**
     * A null look is accepted; any other look must be an HListGroupLook, because several methods
     * cast getLook() to that type.
     */
    public void setLook(HLook look)
        throws HInvalidLookException
    {
        if(look != null && !(look instanceof HListGroupLook))
        {
            throw new HInvalidLookException();
        } else
        {
            super.setLook(look);
            return;
        }
    }

    public void setLoseFocusSound(HSound value)
    {
        fm.setLoseFocusSound(value);
    }

    public void setMove(int keycode, HNavigable component)
    {
        fm.setMove(keycode, component);
    }

    /**
     * On either change of mode, only the lowest selected index stays selected; the others are
     * cleared through setItemSelected, each firing ITEM_CLEARED. The look's hint 17 data is the
     * previous mode, since it is the negation of the new one.
     */
    public void setMultiSelection(boolean enable)
    {
        if(enable != multiSelection)
        {
            multiSelection = enable;
            int selectedIndices[] = getSelectionIndices();
            if(selectedIndices != null)
            {
                for(int i = 1; i < selectedIndices.length; i++)
                    setItemSelected(selectedIndices[i], false);

            }
            HLook look = getLook();
            if(look != null)
            {
                changeData[0].hint = 17;
                changeData[0].data = multiSelection ? Boolean.FALSE : Boolean.TRUE;
                look.widgetChanged(this, changeData);
            }
        }
    }

    /**
     * Ignores the current value and anything other than the four orientation constants, without
     * throwing.
     */
    public void setOrientation(int value)
    {
        if(value != orientation && (value == ORIENT_LEFT_TO_RIGHT || value == ORIENT_RIGHT_TO_LEFT
                || value == ORIENT_TOP_TO_BOTTOM || value == ORIENT_BOTTOM_TO_TOP))
        {
            int oldOrientation = orientation;
            orientation = value;
            HLook look = getLook();
            if(look != null)
            {
                changeData[0].hint = ORIENTATION_CHANGE;
                changeData[0].data = new Integer(oldOrientation);
                look.widgetChanged(this, changeData);
            }
        }
    }

    /**
     * Allows 0 to size-1, or -1; anything else throws, even in an empty list where only -1 fits.
     * The look is notified with hint 18 and the old value only when the position actually changes.
     */
    public void setScrollPosition(int value)
    {
        if(value >= 0 && value < listHandler.size() || value == -1)
        {
            if(value != scrollPosition)
            {
                Integer oldVal = new Integer(scrollPosition);
                scrollPosition = value;
                HLook look = getLook();
                if(look != null)
                {
                    changeData[0].hint = 18;
                    changeData[0].data = oldVal;
                    look.widgetChanged(this, changeData);
                }
            }
        } else
        {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Has no effect on a disabled group. The look's data is the previous mode, and listeners get
     * ITEM_START_CHANGE when entering selection mode and ITEM_END_CHANGE when leaving it.
     */
    public void setSelectionMode(boolean selectMode)
    {
        if(isEnabled() && selectionMode != selectMode)
        {
            selectionMode = selectMode;
            HLook look = getLook();
            if(look != null)
            {
                changeData[0].hint = EDIT_MODE_CHANGE;
                changeData[0].data = selectionMode ? Boolean.FALSE : Boolean.TRUE;
                look.widgetChanged(this, changeData);
            }
            fireHItemListeners(new HItemEvent(this, selectionMode ? HItemEvent.ITEM_START_CHANGE : HItemEvent.ITEM_END_CHANGE, null));
        }
    }

    /**
     * Played by clearSelection and setItemSelected whenever a selection actually changes.
     */
    public void setSelectionSound(HSound value)
    {
        selectionSound = value;
    }


    /**
     * Keeps elems and selected at the same length, both null when the list is empty, with
     * numSelected counting the true flags. Every insert or remove allocates new arrays instead of
     * editing the old ones in place.
     */
    class ListHandler
    {

        public HListElement elems[];
        private boolean selected[];
        private int numSelected;

        /**
         * An empty list places the element at 0 whatever the index; ADD_INDEX_END or an index past
         * the end appends.
         */
        public void addElementAt(HListElement newElem, int index)
        {
            int insertIndex = index;
            if(elems == null)
            {
                if(insertIndex != 0)
                    insertIndex = 0;
            } else
            if(insertIndex == ADD_INDEX_END || insertIndex > elems.length)
                insertIndex = elems.length;
            growElementsAt(insertIndex, 1);
            elems[insertIndex] = newElem;
            selected[insertIndex] = false;
        }

        /**
         * Builds arrays gapSize longer, with an empty gap starting at gapIndex for the caller to
         * fill. Example: length 3, gap at 1 of size 2: old item 0 stays at 0, old items 1 and 2
         * move to 3 and 4, and slots 1 and 2 are left null and false.
         */
        private synchronized void growElementsAt(int gapIndex, int gapSize)
        {
            if(elems == null)
            {
                elems = new HListElement[gapSize];
                selected = new boolean[gapSize];
            } else
            {
                HListElement tmpElems[] = new HListElement[elems.length + gapSize];
                boolean tmpSel[] = new boolean[elems.length + gapSize];
                if(gapIndex >= elems.length)
                {
                    System.arraycopy(elems, 0, tmpElems, 0, elems.length);
                    System.arraycopy(selected, 0, tmpSel, 0, elems.length);
                } else
                {
                    if(gapIndex > 0)
                    {
                        System.arraycopy(elems, 0, tmpElems, 0, gapIndex);
                        System.arraycopy(selected, 0, tmpSel, 0, gapIndex);
                    }
                    if(gapIndex < elems.length)
                    {
                        System.arraycopy(elems, gapIndex, tmpElems, gapIndex + gapSize, elems.length - gapIndex);
                        System.arraycopy(selected, gapIndex, tmpSel, gapIndex + gapSize, elems.length - gapIndex);
                    }
                }
                elems = tmpElems;
                selected = tmpSel;
            }
        }

        /**
         * A negative index other than ADD_INDEX_END, or a null array, makes this return without
         * changing anything.
         */
        public void addElementsAt(HListElement newElems[], int index)
        {
            int insertIndex = index;
            if(newElems != null)
            {
                if(insertIndex == ADD_INDEX_END || insertIndex >= 0)
                {
                    if(elems == null)
                    {
                        if(insertIndex != 0)
                            insertIndex = 0;
                    } else
                    if(insertIndex == ADD_INDEX_END || insertIndex > elems.length)
                        insertIndex = elems.length;
                    growElementsAt(insertIndex, newElems.length);
                    for(int i = 0; i < newElems.length; i++)
                    {
                        elems[insertIndex + i] = newElems[i];
                        selected[insertIndex + i] = false;
                    }

                }
            }
        }

        public int size()
        {
            int rc = 0;
            if(elems != null)
                rc = elems.length;
            return rc;
        }

        public void removeAllElements()
        {
            elems = null;
            selected = null;
            numSelected = 0;
        }

        /**
         * Returns false for an out-of-range index. The counter is lowered before the copy, while
         * the removed item's flag can still be read. Example: removing index 1 from 4 items copies
         * item 0, then items 2 and 3 into slots 1 and 2.
         */
        public boolean removeElementAt(int index)
        {
            int size = size();
            boolean removed = false;
            if(size > 0 && index >= 0 && index < size)
            {
                if(selected[index])
                    numSelected--;
                HListElement tmpElems[] = new HListElement[size - 1];
                boolean tmpSel[] = new boolean[size - 1];
                if(index > 0)
                {
                    System.arraycopy(elems, 0, tmpElems, 0, index);
                    System.arraycopy(selected, 0, tmpSel, 0, index);
                }
                if(index < elems.length)
                {
                    System.arraycopy(elems, index + 1, tmpElems, index, elems.length - index - 1);
                    System.arraycopy(selected, index + 1, tmpSel, index, selected.length - index - 1);
                }
                elems = tmpElems;
                selected = tmpSel;
                removed = true;
            }
            return removed;
        }

        /**
         * numSelected changes only when a flag actually flips, so repeated calls keep the count
         * right; out-of-range indices are ignored.
         */
        public void setSelectedAt(int index, boolean value)
        {
            int size = size();
            if(index >= 0 && index < size)
            {
                if(selected[index] && !value)
                    numSelected--;
                else
                if(!selected[index] && value)
                    numSelected++;
                selected[index] = value;
            }
        }

        public boolean isSelectedAt(int index)
        {
            int size = size();
            boolean rc = false;
            if(index >= 0 && index < size)
                rc = selected[index];
            return rc;
        }

        public int getNumSelected()
        {
            return numSelected;
        }

        /**
         * Uses identity comparison; null, or an empty list, gives false.
         */
        public boolean findElement(HListElement elem)
        {
            boolean rc = false;
            if(elems == null || elem == null)
                return rc;
            for(int i = 0; i < elems.length; i++)
                if(elem == elems[i])
                {
                    rc = true;
                    break;
                }

            return rc;
        }

        public ListHandler()
        {
            elems = null;
            selected = null;
            numSelected = 0;
        }
    }

}
