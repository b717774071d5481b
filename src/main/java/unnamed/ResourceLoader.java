/*
 * Loads the resource index from /resources.dat and serves resource bytes by numeric id, trying
 * localized copies before plain ones. Ids below the count of named resources refer to files or
 * record stores, and higher ids refer to entries inside pack files. getResourceBytes asks
 * openResource for a RecordStore or a stream and reads it whole. Pack entries are read through
 * cached streams, one slot per pack and language plus a language-neutral slot; seekStream only
 * moves these forward, and releaseStream closes one after the last entry of its group. load must
 * run first, since every lookup uses the arrays it fills.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import portinglib.Framework;

public final class ResourceLoader {
   /**
    * Index into languageCodes, changed only by setLanguage. load asks for "en"; if that code is
    * absent, it stays 0.
    */
   private static int currentLanguage;
   private static String[] resourceNames;
   /**
    * Parallel to entryIds: for packed resource id r, index r minus resourceNames.length gives its
    * pack and its id within that pack.
    */
   private static byte[] entryPacks;
   private static short[] entryIds;
   private static String[] packNames;
   /**
    * For each pack, entry ids split into groups that end with -1. The first group holds
    * language-neutral entries, and group L+1 holds those of language L.
    */
   private static short[][] packEntries;
   private static DataInputStream[] streams;
   /**
    * Slot whose stream must be closed after the current read, or -1 when the cached stream stays
    * open.
    */
   private static int openStreamIndex = -1;
   /**
    * For each slot, the index of the next entry its cached stream is positioned at.
    */
   private static short[] streamOffsets;
   private static String[] languageCodes;
   private static String[] languageNames;
   private static int extraCount;
   private static short[] extraIds;
   private static short[] extraFlags;
   private static String[] extraNames;
   /**
    * Byte size of the packed entry just located by seekStream; readAll consumes it and resets it
    * to -1.
    */
   private static int packedEntrySize = -1;

   /**
    * Reads a string prefixed by one unsigned length byte, so at most 255 bytes, decoded with the
    * platform's default charset.
    */
   private static String readString(DataInputStream datainputstream) throws IOException {
      Debugger.startTimer();
      int length = datainputstream.readUnsignedByte();
      byte[] bs = new byte[length];
      datainputstream.readFully(bs);
      Debugger.stopTimer();
      return new String(bs);
   }

   /**
    * Parses the index in a fixed order: three skipped header bytes, the named resources, the
    * packed entries, the packs, then font, device and string data read by their own loaders from
    * the same stream, one skipped short, the languages, and optional extra records. Any exception
    * ends parsing silently and leaves the later arrays unset, and the stream is closed in every
    * case.
    */
   public static final void load(MIDlet midlet) {
      Debugger.startTimer();
      InputStream inputstream = getResource("/resources.dat");
      DataInputStream datainputstream = new DataInputStream(inputstream);
      try {
         datainputstream.readUnsignedByte();
         datainputstream.readUnsignedByte();
         datainputstream.readUnsignedByte();
         int nameCount = datainputstream.readUnsignedShort();
         resourceNames = new String[nameCount];
         for (int n = 0; n < nameCount; n++)
            resourceNames[n] = readString(datainputstream);
         // The stored count is halved, so a stored value of 10 yields 5 entries, each one pack
         // byte and one short id.
         int packedCount = datainputstream.readUnsignedShort() / 2;
         entryPacks = new byte[packedCount];
         entryIds = new short[packedCount];
         for (int n = 0; n < packedCount; n++) {
            entryPacks[n] = datainputstream.readByte();
            entryIds[n] = datainputstream.readShort();
         }
         int packCount = datainputstream.readUnsignedByte();
         packNames = new String[packCount];
         packEntries = new short[packCount][];
         for (int pack = 0; pack < packCount; pack++) {
            packNames[pack] = readString(datainputstream);
            int entryCount = datainputstream.readUnsignedShort();
            packEntries[pack] = new short[entryCount];
            for (int n = 0; n < entryCount; n++)
               packEntries[pack][n] = datainputstream.readShort();
         }
         Fonts.loadFonts(datainputstream);
         Device.loadDevice(datainputstream);
         StringTable.loadTable(datainputstream);
         datainputstream.readUnsignedShort();
         int languageCount = datainputstream.readUnsignedByte();
         languageCodes = new String[languageCount];
         languageNames = new String[languageCount];
         for (int n = 0; n < languageCount; n++) {
            languageCodes[n] = readString(datainputstream);
            languageNames[n] = datainputstream.readUTF();
         }
         // Extra records are read only when bytes remain. Each has an id and flags, plus a name
         // when flag bit 32768 is set.
         if (datainputstream.available() <= 0)
            extraCount = 0;
         else {
            extraCount = datainputstream.readShort();
            if (extraCount > 0) {
               extraIds = new short[extraCount];
               extraFlags = new short[extraCount];
               extraNames = new String[extraCount];
               for (int n = 0; n < extraCount; n++) {
                  extraIds[n] = datainputstream.readShort();
                  extraFlags[n] = datainputstream.readShort();
                  if ((extraFlags[n] & 32768) != 0)
                     extraNames[n] = readString(datainputstream);
               }
            }
         }
      } catch (Exception exception) {
      } finally {
         closeStream(datainputstream);
      }
      // One slot per pack and language plus one language-neutral slot per pack: 3 packs and 4
      // languages give 15 slots.
      streams = new DataInputStream[packNames.length * (languageCodes.length + 1)];
      streamOffsets = new short[streams.length];
      setLanguage("en");
      Debugger.stopTimer();
   }

   /**
    * Linear search of the extra records, returning -1 when the id has none.
    */
   private static int findIndex(int id) {
      for (int n = 0; n < extraCount; n++) {
         if (extraIds[n] == id)
            return n;
      }
      return -1;
   }

   /**
    * A resource counts as writable only if it has an extra record with either of the two low flag
    * bits set.
    */
   public static final boolean isWritable(int id) {
      int index = findIndex(id);
      if (index < 0)
         return false;
      return (extraFlags[index] & 3) != 0;
   }

   public static final String getLanguageCode() {
      return languageCodes[currentLanguage];
   }

   /**
    * An unknown code returns false and keeps the current language.
    */
   public static final boolean setLanguage(String code) {
      int idx = findLanguageIndex(code);
      if (idx >= 0) {
         currentLanguage = idx;
         return true;
      }
      return false;
   }

   public static final void closeStream(InputStream inputstream) {
      try {
         inputstream.close();
      } catch (Exception exception) {
      }
   }

   /**
    * Tries the store for the given language, or for the current one when lang is null, then the
    * language-neutral store. Returns null when neither opens.
    */
   private static Object openRecord(int res, String lang) {
      Debugger.startTimer();
      String tmp = recordStoreName(res, lang == null ? getLanguageCode() : lang);
      RecordStore record = openRecordStore(tmp);
      if (record == null) {
         tmp = recordStoreName(res, null);
         record = openRecordStore(tmp);
      }
      Debugger.stopTimer();
      return record;
   }

   /**
    * Tries the name from localizedName first, then the one from localizedPath, and returns null if
    * neither exists.
    */
   private static Object openStream(int res, String lang) {
      String rname = resourceNames[res];
      String tmp = localizedName(rname, lang);
      InputStream inputstream = getResource(tmp);
      if (inputstream == null) {
         tmp = localizedPath(rname, lang);
         inputstream = getResource(tmp);
      }
      return inputstream;
   }

   private static Object openNamedStream(int res) {
      String rname = resourceNames[res];
      InputStream inputstream = getResource(rname);
      return inputstream;
   }

   /**
    * Lookup order: a writable record store first, then a pack entry for ids past the named
    * resources, then a localized file, and finally the plain file, but only when no language was
    * requested.
    */
   private static Object openResource(int res, String lang) {
      Object object = null;
      if (isWritable(res)) {
         object = openRecord(res, lang);
         if (object != null)
            return object;
      }
      int packedIndex = res - resourceNames.length;
      if (packedIndex >= 0)
         return openPackedStream(res, lang);
      object = openStream(res, lang);
      if (object != null)
         return object;
      if (lang == null)
         object = openNamedStream(res);
      return object;
   }

   /**
    * Returns null when nothing could be opened or read. Packed streams are read to the size
    * seekStream recorded.
    */
   public static final byte[] getResourceBytes(int res) {
      Object object = openResource(res, null);
      if (object != null) {
         if (object instanceof InputStream) {
            InputStream inputstream = (InputStream) object;
            boolean packed = res - resourceNames.length >= 0;
            byte[] data = readAll(inputstream, packed);
            return data;
         }
         if (object instanceof RecordStore) {
            RecordStore recordstore = (RecordStore) object;
            byte[] data = readRecord(recordstore);
            return data;
         }
      }
      return null;
   }

   /**
    * Store names join "rs", the id and the language code, so id 12 in "fr" gives "rs12fr" and a
    * null language gives "rs12".
    */
   private static String recordStoreName(int res, String lang) {
      return new StringBuffer().append("rs").append(res).append(lang == null ? "" : lang)
            .toString();
   }

   /**
    * Opens without creating, so a missing store gives null.
    */
   private static RecordStore openRecordStore(String name) {
      Debugger.startTimer();
      RecordStore recordstore = null;
      try {
         recordstore = RecordStore.openRecordStore(name, false);
      } catch (Exception exception) {
      }
      Debugger.stopTimer();
      return recordstore;
   }

   private static void closeQuietly(Object object) {
      try {
         if (object instanceof RecordStore) {
            RecordStore recordstore = (RecordStore) object;
            recordstore.closeRecordStore();
         }
      } catch (Exception exception) {
      }
   }

   /**
    * Only record 1 is used, and the store is closed whether or not reading succeeds.
    */
   private static byte[] readRecord(RecordStore recordstore) {
      Debugger.startTimer();
      byte[] bs = null;
      try {
         bs = recordstore.getRecord(1);
      } catch (Exception exception) {
      } finally {
         closeQuietly(recordstore);
      }
      Debugger.stopTimer();
      return bs;
   }

   /**
    * Packed entries are read to exactly the recorded size, and their stream goes to releaseStream
    * instead of being closed, so a cached stream can continue with the next entry. Other streams
    * are read in chunks of up to 1000 bytes, growing the array each time, and then closed.
    */
   private static byte[] readAll(InputStream inputstream, boolean packed) {
      Debugger.startTimer();
      byte[] bs = null;
      if (packed)
         bs = new byte[packedEntrySize];
      // Reset at once so that a stale size cannot carry over to the next packed read.
      packedEntrySize = -1;
      DataInputStream datainputstream = new DataInputStream(inputstream);
      byte[] buffer = new byte[1000];
      try {
         if (!packed) {
            // An empty stream makes the first read return -1; the array allocation then throws,
            // and the method returns null.
            bs = new byte[datainputstream.read(buffer)];
            System.arraycopy(buffer, 0, bs, 0, bs.length);
            int read;
            while ((read = datainputstream.read(buffer)) != -1) {
               byte[] grown = new byte[bs.length + read];
               System.arraycopy(bs, 0, grown, 0, bs.length);
               System.arraycopy(buffer, 0, grown, bs.length, read);
               bs = grown;
            }
         } else
            datainputstream.readFully(bs);
      } catch (Exception exception) {
         bs = null;
      } finally {
         if (!packed)
            closeStream(datainputstream);
         else
            releaseStream();
      }
      Debugger.stopTimer();
      return bs;
   }

   /**
    * Inserts the code as a folder before the last path segment: "/img/a.png" with "fr" gives
    * "/img/fr/a.png", and a name with no slash gives "fr/a.png".
    */
   private static String localizedPath(String name, String lang) {
      String code = lang == null ? getLanguageCode() : lang;
      int i = name.lastIndexOf('/');
      if (i != -1)
         return new StringBuffer().append(name.substring(0, i + 1)).append(code)
               .append(name.substring(i)).toString();
      return new StringBuffer().append(code).append("/").append(name).toString();
   }

   /**
    * Adds "_" and the code before the last dot: "/img/a.png" with "fr" gives "/img/a_fr.png".
    * Without a dot, the suffix goes at the end.
    */
   private static String localizedName(String name, String lang) {
      String code = lang == null ? getLanguageCode() : lang;
      int i = name.lastIndexOf('.');
      if (i != -1)
         return new StringBuffer().append(name.substring(0, i)).append("_").append(code)
               .append(name.substring(i)).toString();
      return new StringBuffer().append(name).append("_").append(code).toString();
   }

   /**
    * Resolves the path against the class of the Framework instance. A missing resource gives null,
    * which openStream uses to try its next name.
    */
   public static final InputStream getResource(String localname) {
      return (Framework.instance).getClass().getResourceAsStream(localname);
   }

   /**
    * Throws IllegalArgumentException for ids that are not writable. Otherwise it creates the store
    * if needed and overwrites record 1, or adds it as the first record. Any failure returns false,
    * and the store is closed in every case.
    */
   public static final boolean saveRecord(int res, byte[] bs, String lang) {
      Debugger.startTimer();
      if (!isWritable(res))
         throw new IllegalArgumentException(
               new StringBuffer().append("Attempt to overwrite a read only resource ").append(res)
                     .toString());
      boolean saved = true;
      String name = recordStoreName(res, lang);
      RecordStore recordstore = null;
      try {
         recordstore = RecordStore.openRecordStore(name, true);
         if (recordstore.getNumRecords() > 0)
            recordstore.setRecord(1, bs, 0, bs.length);
         else
            recordstore.addRecord(bs, 0, bs.length);
      } catch (Throwable throwable) {
         saved = false;
      } finally {
         closeQuietly(recordstore);
      }
      Debugger.stopTimer();
      return saved;
   }

   public static final boolean isFallbackEnabled() {
      return false;
   }

   /**
    * Walks the pack's entry list to the group of the requested language and finds the entry's
    * offset within it. Example: the list 5, 9, -1, 9, -1 with language 0 skips the first group to
    * pos 2, finds id 9 at offset 0 and passes first as 3. Localized packs are opened at "/" plus
    * the code plus the pack name.
    */
   private static final DataInputStream openPackedStream(int res, String lang) {
      int index = res - resourceNames.length;
      if (index >= 0) {
         int pack = entryPacks[index] & 255;
         short entryId = entryIds[index];
         int separators = 0;
         int pos = -1;
         int entry = -1;
         int language = lang != null ? findLanguageIndex(lang) : currentLanguage;
         // entry lists are grouped per language, each group ends with -1
         while (separators <= language + 1) {
            if (separators == language + 1) {
               entry = findNextEntry(pos, packEntries[pack], entryId);
               break;
            }
            if (packEntries[pack][pos + 1] == -1)
               separators++;
            pos++;
         }
         // Falls back to the neutral group only when no language was named; an explicit language
         // that lacks the entry gives null instead.
         if (entry == -1 && lang == null) {
            language = -1;
            pos = -1;
            entry = findNextEntry(pos, packEntries[pack], entryId);
         }
         if (entry == -1)
            return null;
         String path = language != -1
               ? new StringBuffer().append("/").append(languageCodes[language]).toString()
               : "";
         path = new StringBuffer().append(path).append(packNames[pack]).toString();
         return seekStream(path, pack, language, entry, pos + 1);
      }
      return null;
   }

   /**
    * Scans from pos+1 and returns the id's offset within that group, or -1 once the group's -1 or
    * the end of the array comes first.
    */
   private static final int findNextEntry(int pos, short[] entries, int id) {
      int count = 0;
      do {
         pos++;
         if (entries[pos] == id)
            return count;
         count++;
      } while (entries[pos] != -1 && pos < entries.length - 1);
      return -1;
   }

   /**
    * Entries in a pack file lie back to back, each an int length followed by that many bytes. The
    * slot's cached stream is reused when it has not yet passed the wanted entry; otherwise the
    * file is reopened. Example: with offset 2 and entry 4, it skips two entries, reads entry 4's
    * length and leaves the offset at 5. This holds only if the caller reads exactly
    * packedEntrySize bytes before the next seek.
    */
   private static final DataInputStream seekStream(String path, int pack, int language, int entry, int first) {
      Debugger.startTimer();
      try {
         DataInputStream datainputstream = null;
         // The slot layout matches load: pack times (languages + 1), plus language + 1, so the
         // neutral group (language -1) takes the first slot of each pack.
         int slot = pack * (languageCodes.length + 1) + language + 1;
         // a cached stream can only be reused if it has not yet passed the wanted entry
         boolean reopen = streams[slot] == null || streamOffsets[slot] > entry;
         openStreamIndex = -1;
         // When the entry is the last of its group, the slot is marked so that releaseStream
         // closes it after the read.
         if (packEntries[pack][first + entry + 1] == -1)
            openStreamIndex = slot;
         if (streams[slot] != null) {
            if (reopen)
               closeStream(streams[slot]);
            else
               datainputstream = streams[slot];
         }
         if (reopen) {
            datainputstream = new DataInputStream(getResource(path));
            streams[slot] = datainputstream;
            streamOffsets[slot] = 0;
         } else
            entry -= streamOffsets[slot];
         // The offset now names the entry after the one about to be read.
         streamOffsets[slot] += entry + 1;
         for (int skipped = 0; skipped < entry; skipped++) {
            // skip may move fewer bytes than asked, so it repeats until the entry's length is used
            // up.
            for (int remaining = datainputstream.readInt(); remaining > 0; remaining -= (int) datainputstream.skip(remaining)) {
            }
         }
         packedEntrySize = datainputstream.readInt();
         Debugger.stopTimer();
         return datainputstream;
      } catch (Exception exception) {
         Debugger.stopTimer();
         return null;
      }
   }

   /**
    * Closes and forgets only the stream that seekStream marked as finished; other cached streams
    * stay open for their next entry.
    */
   public static final void releaseStream() {
      if (openStreamIndex >= 0) {
         closeStream(streams[openStreamIndex]);
         streams[openStreamIndex] = null;
         openStreamIndex = -1;
      }
   }

   /**
    * Exact, case-sensitive match against the codes read by load, returning -1 when the code is
    * absent.
    */
   private static int findLanguageIndex(String code) {
      int i = 0;
      while (i < languageCodes.length) {
         if (languageCodes[i].equals(code))
            return i;
         i++;
      }
      return -1;
   }
}
