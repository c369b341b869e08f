package com.philips.bluray.ti;

import com.philips.bluray.application.bdjo.BDJOParseException;
import com.philips.bluray.application.bdjo.BDJOPlayListParser;
import com.philips.bluray.application.bdjo.TableOfAccessiblePlayLists;
import com.philips.bluray.logger.Log;

import java.io.IOException;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.bluray.net.BDLocator;
import org.bluray.system.RegisterAccess;
import org.bluray.ti.Disc;
import org.bluray.ti.DiscManager;
import org.bluray.ti.PlayItem;
import org.bluray.ti.TitleType;
import org.davic.net.InvalidLocatorException;

public class TIDatabase
{
    private final String                ENTNAME           = this.getClass()
                                                              .getName();

    // Singleton
    protected static TIDatabase         instance          = null;
    
    // Title caching
    private Map                         titleInfoCache    = new HashMap();

    // play list caching
    private Map                         playListCache     = new HashMap();

    // play item caching
    private Map                         playItemCache     = new HashMap();

    private boolean                     allPlayListsRead  = false;

    private boolean                     allTitlesRead     = false;

    /**
     * Guards only the creation of the instance; the caches and flags below are used without it.
     */
    private static final Object         lock              = new Object();

    /**
     * Protected constructor to enforce the singleton pattern.
     * 
     */
    protected TIDatabase()
    {
    }

    /**
     * Returns a reference to the one and only instance of this class.
     * 
     * @return a reference to the one and only instance of this class.
     */
    public static TIDatabase getInstance()
    {
        synchronized (lock)
        {
            if (instance == null)
            {
                instance = new TIDatabase();
            }
        }

        return instance;
    }

    /**
     * Updates the title information (bdjo parsing) with given <code>titleNr</code>.
     * 
     * @param titleNr number of the title to update
     */
    private void updateTitle(int titleNr)
    {
        Log.debug(ENTNAME, "updateTitle(): titleNr=" + titleNr);

        // Only titles already in the cache can be updated; otherwise nothing changes and the title
        // stays unread.
        TitleInfo titleInfo = (TitleInfo) titleInfoCache.get(new Integer(
                titleNr));
        if (titleInfo == null)
        {
            Log.error(ENTNAME, "Could not retrieve title, titleNr=" + titleNr);
            return;
        }

        // The title's data reference is used as the BDJO file number.
        TableOfAccessiblePlayLists tableOfAccessiblePlayLists = getTableOfAccessiblePlayLists(titleInfo.title
                .getDataRef());
        if (tableOfAccessiblePlayLists == null)
        {
            Log
                    .error(ENTNAME,
                            "Could not get table of accessible play lists for titleNr="
                                    + titleNr);
            return;
        }

        updateTitle(titleNr, tableOfAccessiblePlayLists);
    }

    /**
     * Updates the title information (using given <code>tableOfAccessiblePlayLists</code>)
     * 
     * @param titleNr number of the title to update
     * @param tableOfAccessiblePlayLists the accessible play lists of the title
     */
    public void updateTitle(int titleNr,
                            TableOfAccessiblePlayLists tableOfAccessiblePlayLists)
    {
        Log.debug(ENTNAME, "updateTitle(): titleNr=" + titleNr
                + ", tableOfAccessiblePlayLists=" + tableOfAccessiblePlayLists);

        TitleInfo titleInfo = (TitleInfo) titleInfoCache.get(new Integer(
                titleNr));
        if (titleInfo == null)
        {
            Log.error(ENTNAME, "Could not retrieve title, titleNr=" + titleNr);
            return;
        }

        // Only BD-J titles are updated. For other types hasBDJOFileBeenRead stays false, so each
        // later query tries the update again.
        if ( (titleInfo.title.getServiceType() == TitleType.BDJ_INTERACTIVE)
                || (titleInfo.title.getServiceType() == TitleType.BDJ_MOVIE))
        {
            // The access-to-all flag gives the title every play list on the disc.
            if (tableOfAccessiblePlayLists.isAccessToAllFlag())
            {
                addAllPlayLists(titleInfo);
            }
            else
            {
                int numberOfAccessiblePlayLists = tableOfAccessiblePlayLists
                        .getNumberOfAccPlayLists();

                List listOfPlayListFileName = tableOfAccessiblePlayLists
                        .getListOfPlayListFileName();
                // Each file name is parsed as a decimal id, so "00001" gives 1. A name that is not
                // numeric throws NumberFormatException. A play list that cannot be read leaves a
                // null entry.
                PlayListImpl[] accessibleplayList = new PlayListImpl[numberOfAccessiblePlayLists];
                for (int i = 0; i < numberOfAccessiblePlayLists; i++)
                {
                    // addPlayListById always reads from disc and replaces any cached instance for
                    // that id.
                    accessibleplayList[i] = addPlayListById(Integer
                            .valueOf(listOfPlayListFileName.get(i).toString())
                            .intValue());
                }
                // Unlike the access-to-all branch, this array keeps the table's order and is not
                // sorted.
                titleInfo.accessiblePlayLists = accessibleplayList;
            }

            // The flags are set only after the play lists are in place, so a failed return above
            // leaves the title to be read again.
            titleInfo.hasBDJOFileBeenRead = true;
            titleInfo.hasAutoStartPlayList = tableOfAccessiblePlayLists
                    .isAutostartFirstPlayListFlag();
        }
    }

    /**
     * Returns the DiscID for currently inserted disc as a 32 character String.
     * 
     * @return the DiscID of the current disc.
     */
    private String getCurrentDiscId()
    {
        Log.debug(ENTNAME, "getCurrentDiscId()");

        Disc disc = DiscManager.getDiscManager().getCurrentDisc();
        if (disc != null)
        {
            // Left-padded with '0' to 32 characters, so "1A2B" becomes 28 zeros followed by
            // "1A2B". Longer ids are left as they are.
            StringBuffer discId = new StringBuffer(disc.getId());
            while (discId.length() < 32)
            {
                discId.insert(0, '0');
            }
            return discId.toString();
        }

        // With no disc present, the locators built from this id get a null disc id.
        return null;
    }

    /**
     * Read the playitem information from disc and create playitems.
     * 
     * @param playListId
     * @return the play items, sorted
     */
    private PlayItem[] addPlayItems(int playListId)
    {
        Log.debug(ENTNAME, "addPlayItems(): playListId=" + playListId);

        PlayItemRecord[] playItemRecords = nGetPlayItems(playListId);
        PlayItem[] playItems = new PlayItem[playItemRecords.length];

        String discId = getCurrentDiscId();
        for (int i = 0; i < playItemRecords.length; i++)
        {
            BDLocator locator = null;
            try
            {
                // -1 marks the locator fields that are not used. If construction fails, the play
                // item is still created, with a null locator.
                locator = new BDLocator(discId, -1, playListId,
                        playItemRecords[i].playItemId, -1, null);
            }
            catch (InvalidLocatorException e)
            {
                Log.error(ENTNAME, e, "Invalid locator, playListId="
                        + playListId + ", playItemId="
                        + playItemRecords[i].playItemId);
            }

            playItems[i] = new PlayItemImpl(locator, discId,
                    playItemRecords[i].playItemId, playItemRecords[i].inTime,
                    playItemRecords[i].outTime, playItemRecords[i].nAngles);

            Log.debug(ENTNAME, "addPlayItems(): adding playitem: "
                    + playItems[i]);
        }

        // Sorted here, so every caller and the cache see the same order.
        Arrays.sort(playItems, new PlayItemComparator());
        return playItems;
    }

    /**
     * Create playlist based on information read from disc and add to cache.
     * 
     * @param playListRecord
     * @return playList
     */
    private PlayListImpl addPlayListByRecord(PlayListRecord playListRecord)
    {
        Log.debug(ENTNAME, "addPlayListByRecord(): plr=" + playListRecord);

        PlayListImpl playList = null;
        try
        {
            String discId = getCurrentDiscId();
            BDLocator locator = new BDLocator(discId, -1,
                    playListRecord.playListId);
            // The play list keeps the disc id from the record, while the locator uses the current
            // disc's id.
            playList = new PlayListImpl(locator, playListRecord.discId,
                    playListRecord.playListId, playListRecord.playBackCount,
                    playListRecord.playBackType, playListRecord.randomAccess);
        }
        catch (InvalidLocatorException e)
        {
            Log.error(ENTNAME, e, "Invalid locator");
        }

        // A null play list, left by a locator failure, is stored too. HashMap.get then returns
        // null for it, so getPlayList reads it from disc again.
        playListCache.put(new Integer(playListRecord.playListId), playList);

        addPlayItems(playListRecord.playListId);

        return playList;
    }

    /**
     * Add a playlist read from disc to the cache.
     * 
     * @param playListId
     * @return playList
     */
    private PlayListImpl addPlayListById(int playListId)
    {
        Log.debug(ENTNAME, "addPlayListById(): playListId=" + playListId);

        PlayListRecord playListRecord = nGetPlayListById(playListId);
        if (playListRecord == null)
        {
            Log.error(ENTNAME, "Could not read play list with playList = "
                    + playListId);
            return null;
        }

        return addPlayListByRecord(playListRecord);
    }

    /**
     * Add all playlists for specified title.
     * 
     * @param titleInfo
     */
    private void addAllPlayLists(TitleInfo titleInfo)
    {
        Log.debug(ENTNAME, "addAllPlayLists(): titleInfo=" + titleInfo);

        // Once every play list has been read, the cache holds all of them and the disc is not read
        // again.
        if (allPlayListsRead)
        {
            // All play lists have already been added to the cache so we simply
            // read the values from that cache. Needs to be sorted though.
            PlayListImpl[] array = (PlayListImpl[]) playListCache
                    .values()
                    .toArray(new PlayListImpl[playListCache.size()]);
            Arrays.sort(array, new PlayListComparator());
            titleInfo.accessiblePlayLists = array;
        }
        else
        {
            Log.debug(ENTNAME, "addAllPlayLists(): adding to cache");

            PlayListRecord[] playListRecords = nGetAllPlayLists();
            PlayListImpl[] playLists = new PlayListImpl[playListRecords.length];
            for (int i = 0; i < playListRecords.length; i++)
            {
                // Instances already cached are reused, so titles share the same PlayListImpl
                // objects.
                playLists[i] = (PlayListImpl) playListCache
                        .get(new Integer(playListRecords[i].playListId));

                if (playLists[i] == null)
                {
                    // Not in cache ?, add to cache and item list
                    playLists[i] = addPlayListByRecord(playListRecords[i]);
                }
            }

            Arrays.sort(playLists, new PlayListComparator());
            titleInfo.accessiblePlayLists = playLists;

            // Set only after every record has been handled.
            allPlayListsRead = true;
        }
    }

    /**
     * Reads the table of accessible play lists from the given bdjo file.
     * 
     * @param bdjoFileName
     * @return TableOfAccessiblePlayLists object or null.
     */
    protected TableOfAccessiblePlayLists getTableOfAccessiblePlayLists(final int bdjoFileName)
    {
        Log.debug(ENTNAME,
                "getTableOfAccessiblePlayLists(): bdjoFileName="
                        + bdjoFileName);

        final BDJOPlayListParser parser = new BDJOPlayListParser();
        try
        {
            // Parsing runs under doPrivileged, so reading the file is checked against this code's
            // permissions, not the caller's.
            AccessController.doPrivileged(new PrivilegedExceptionAction()
            {
                public Object run() throws BDJOParseException, IOException
                {
                    parser.read(bdjoFileName);
                    return null;
                }
            });
        }
        catch (PrivilegedActionException ex)
        {
            // Only the checked exceptions declared by run() arrive wrapped here; runtime
            // exceptions propagate unwrapped. Either failure makes the method return null.
            Exception cause = ex.getException();
            if (cause instanceof BDJOParseException)
            {
                Log.error(ENTNAME, cause,
                        "Could not parse bdjo file, fileName=" + bdjoFileName);
            }

            else if (cause instanceof IOException)
            {
                Log.error(ENTNAME, cause,
                        "IOException while parsing bdjo file, fileName="
                                + bdjoFileName);
            }
            return null;
        }
        return parser.getTableOfAccessiblePlayLists();
    }

    /**
     * Adds all the titles read from disc to cache.
     */
    private void addAllTitles()
    {
        Log.debug(ENTNAME, "addAllTitles()");

        if (!allTitlesRead)
        {
            Log.debug(ENTNAME, "addAllTitles(): reading all titles from disc");

            TitleImpl[] titleArray = nGetAllTitles();
            // A null array from native code counts as no titles. The flag is still set, so the
            // disc is not read again until clear().
            for (int i = 0; (titleArray != null) && (i < titleArray.length); i++)
            {
                TitleInfo titleInfo = new TitleInfo();
                titleInfo.title = titleArray[i];
                titleInfo.hasBDJOFileBeenRead = false;
                // Keyed by title number; a later title with the same number replaces the earlier
                // one.
                titleInfoCache.put(new Integer(titleArray[i].getNumber()),
                        titleInfo);
                Log.debug(ENTNAME, "addAllTitles(): adding: " + titleInfo);
            }

            allTitlesRead = true;
        }
    }

    /**
     * Reads all titles from disc into the cache, unless already read.
     */
    public void init()
    {
        Log.debug(ENTNAME, "init()");
        addAllTitles();
    }

    /**
     * Clears the cache.
     */
    public void clear()
    {
        Log.debug(ENTNAME, "clear()");

        // Emptying the caches and resetting both flags makes the next queries reread everything
        // from disc; the singleton itself stays.
        titleInfoCache.clear();
        playListCache.clear();
        playItemCache.clear();

        allPlayListsRead = false;
        allTitlesRead = false;
    }

    /**
     * Returns a Title object for given titleNr from cache, reading all titles from disc
     * if it is not cached yet.
     * 
     * @param titleNr
     * @return a Title object for given titleNr, or null if not found.
     */
    public TitleImpl getTitle(int titleNr)
    {
        Log.debug(ENTNAME, "getTitle(): titleNr=" + titleNr);

        // 65534 is replaced by the value of PSR 36 before the lookup.
        if (titleNr == 65534)
        {
            // Get current title .
            titleNr = RegisterAccess.getInstance().getPSR(36);
        }

        TitleInfo titleInfo = (TitleInfo) titleInfoCache.get(new Integer(
                titleNr));
        if (titleInfo == null)
        {
            // Might not be in the cache yet. Read all titles from disc first.
            addAllTitles();
            titleInfo = (TitleInfo) titleInfoCache.get(new Integer(titleNr));
        }

        if (titleInfo == null)
        {
            return null;
        }

        return titleInfo.title;
    }

    /**
     * Returns all titles, reading them from disc if not cached yet.
     * 
     * @return array of all titles.
     */
    public TitleImpl[] getAllTitles()
    {
        Log.debug(ENTNAME, "getAllTitles()");

        addAllTitles();

        // The titles come in HashMap iteration order, not in title-number order.
        TitleImpl[] titles = new TitleImpl[titleInfoCache.size()];
        Iterator it = titleInfoCache.values().iterator();

        int i = 0;
        while (it.hasNext())
        {
            titles[i++] = ((TitleInfo) it.next()).title;
        }

        return titles;
    }

    /**
     * Gets whether the disc information file for the specified title has a title with an
     * autorun playlist. If the disc information file for this title has not yet been
     * accessed (the data has been retrieved from the disc), an up to date copy will be read
     * from the disc, updated in the database and returned.
     * 
     * @param titleNr
     * @return True if the title has autorun playlist else false.
     */
    public boolean titleHasAutoPlayList(int titleNr)
    {
        Log.debug(ENTNAME, "titleHasAutoPlayList(): titleNr=" + titleNr);

        addAllTitles();

        TitleInfo titleInfo = (TitleInfo) titleInfoCache.get(new Integer(
                titleNr));
        if (titleInfo == null)
        {
            Log.error(ENTNAME, "Could not find title in cache, titleNr="
                    + titleNr);
            return false;
        }

        if (!titleInfo.hasBDJOFileBeenRead)
        {
            updateTitle(titleNr);
        }
        return titleInfo.hasAutoStartPlayList;
    }

    /**
     * Get array of playlists for given <code>titleNr</code>. If the disc information file
     * has not yet been read and the playlist information has not yet been updated, an up to
     * date copy will be read from disc, updated in the cache and returned.
     * 
     * @param titleNr
     * @return array of playlist for <code>titleNr</code>, or null when the disc has no such title
     */
    public PlayListImpl[] getPlayListForTitle(int titleNr)
    {
        Log.debug(ENTNAME, "getPlayListForTitle(): titleNr=" + titleNr);

        addAllTitles();

        TitleInfo titleInfo = (TitleInfo) titleInfoCache.get(new Integer(
                titleNr));
        if (titleInfo == null)
        {
            return null;
        }
        if (!titleInfo.hasBDJOFileBeenRead)
        {
            Log.debug(ENTNAME, "getPlayListTitle(): updating title");

            updateTitle(titleNr);
        }

        // Null when the title is not BD-J or its BDJO file could not be read.
        return titleInfo.accessiblePlayLists;
    }

    /**
     * Get playlist. First checks cache for match. If no match, read from disc.
     * 
     * @param playListId
     * @return the playlist, or null if it could not be read
     */
    public PlayListImpl getPlayList(int playListId)
    {
        Log.debug(ENTNAME, "getPlayList(): playListId=" + playListId);

        PlayListImpl playList = (PlayListImpl) playListCache.get(new Integer(
                playListId));
        if (playList == null)
        {
            // Not in cache ?, add to cache and playlist list
            Log.debug(ENTNAME, "getPlayList(): adding to cache");

            playList = addPlayListById(playListId);
        }
        return playList;
    }

    /**
     * Get playitems for playlist specified by playListId. Caches the results.
     * 
     * @param playListId
     * @return array of PlayItem for playListId.
     */
    public PlayItem[] getPlayItems(int playListId)
    {
        Log.debug(ENTNAME, "getPlayItems(): playListId=" + playListId);

        Integer key = new Integer(playListId);
        // The cached array is returned directly, so every caller gets the same array instance.
        PlayItem[] playItems = (PlayItem[]) playItemCache.get(key);
        if (playItems == null)
        {
            Log.debug(ENTNAME, "getPlayItems(): adding to cache");

            // Not in cache, read from disc and add to cache and playitem list
            playItems = addPlayItems(playListId);
            if (playItems != null)
            {
                playItemCache.put(key, playItems);
            }
        }

        return playItems;
    }

   protected native TitleImpl[] nGetAllTitles();

    protected native PlayListRecord[] nGetAllPlayLists();

    protected native PlayListRecord nGetPlayListById(int playListId);

    protected native PlayItemRecord[] nGetPlayItems(int playListId);

    /**
     * Inner helper class to cache title information.
     */
    private class TitleInfo
    {
        /**
         * The Title instance object for this title information.
         */
        TitleImpl      title;

        /**
         * Flag that indicates if BDJ file for this title has already been read from the disc
         * and the title information updated.
         */
        boolean        hasBDJOFileBeenRead   = false;

        /**
         * Flag that indicates if the title has an autostart playlist.
         */
        boolean        hasAutoStartPlayList;

        /**
         * Array of all accessible play lists.
         */
        PlayListImpl[] accessiblePlayLists;

        /**
         * Just for debugging, so we can trace which title belongs to which
         * TitleInformation object
         */
        public String toString()
        {
            // Requires title to be set, which addAllTitles always does.
            StringBuffer rc = new StringBuffer("titleInfo[title="
                    + title.getNumber() + ", bdjoRead=" + hasBDJOFileBeenRead
                    + ", autoStart=" + hasAutoStartPlayList + "]\n");
            if (accessiblePlayLists != null)
            {
                for (int i = 0; i < accessiblePlayLists.length; i++)
                {
                    rc
                            .append("    accessible play list id = "
                                    + accessiblePlayLists[i].getId() + "\n");
                }
            }
            return rc.toString();
        }
    }
}
