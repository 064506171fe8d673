package edu.melralia.cs.learnlab.jstruct.core;

import gnu.trove.map.hash.TIntIntHashMap;
import gnu.trove.map.hash.TIntObjectHashMap;
import gnu.trove.map.hash.TObjectIntHashMap;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * Object for representing term lexicon.
 */
public class Lexicon {
    /**
     * int2string is filled only when storeStrings is set, and it is indexed by id. Every known
     * hash has an entry in stringhash2int. spillover holds per-string maps only for hashes shared
     * by several strings.
     */
    private final List<String> int2string;
    private final TIntIntHashMap stringhash2int;
    private final TIntObjectHashMap<TObjectIntHashMap<String>> spillover;
    private boolean storeStrings;

    private int nextId;
    private boolean locked;

    public Lexicon() {
        this(true);
    }

    public Lexicon(boolean storeStrings) {
        this.storeStrings = storeStrings;
        spillover = new TIntObjectHashMap<>(10, 0.5f, -1);
        // The -1 no-entry value makes get on an unknown hash return -1, the same not-found value
        // that lookup uses.
        stringhash2int = new TIntIntHashMap(10, 0.5f, Integer.MIN_VALUE, -1);
        int2string = new ArrayList<>();
        locked = false;
        nextId = 0;
    }

    public Lexicon(boolean storeStrings, String... elements) {
        this (storeStrings);
        for (String element : elements) {
            add(element);
        }
        // Lexicons built from a fixed list are locked, so later add calls do nothing.
        locked = true;
    }

    public Lexicon(String... elements) {
        this(true);
        for (String s : elements)
            add(s);
        locked = true;
    }

    public Lexicon(File file) throws IOException {
        spillover = new TIntObjectHashMap<>(10, 0.5f, -1);
        stringhash2int = new TIntIntHashMap(10, 0.5f, Integer.MIN_VALUE, -1);
        int2string = new ArrayList<>();
        readFromFile(file);
    }

    /**
     * Add a new word to our lexicon. Specifically, we add a word to
     * our word-to-id mapping if that word does not already exist within our lexicon.
     * @param word an element 
     */
    public synchronized void add(String word) {
        // Adding to a locked lexicon is a silent no-op, not an error.
        if (locked) return;
        int hash = hash(word);
        if (containsHash(word, hash)) return;
        synchronized (this) {
            // Ids are handed out only for new words, so they run 0, 1, 2, ... without gaps.
            if (!containsHash(word, hash))
                addUnsafe(word, hash, nextId++);
        }
    }

    /**
     * Does no locking and no duplicate check. With stored strings, id must equal the number of
     * strings already stored, as the assert checks.
     */
    public void addUnsafe(String word, int hash, int id) {
        // perform the mapping
        if (spillover.containsKey(hash)) {
            spillover.get(hash).put(word, id);
        } else if (stringhash2int.containsKey(hash)) {
            // Without stored strings, two words sharing a hash cannot be told apart. So no
            // spillover map is made, and the existing id stays.
            if (storeStrings) {
                int oldId = stringhash2int.get(hash);
                String oldWord = int2string.get(oldId);
                TObjectIntHashMap<String> map = new TObjectIntHashMap<>();
                // The first word keeps its entry in stringhash2int so containsHash still finds the
                // hash. Both words move into the spillover map.
                spillover.put(hash, map);
                map.put(oldWord, oldId);
                map.put(word, id);
            }
        } else {
            stringhash2int.put(hash, id);
        }

        // perform optional reverse mapping
        if (storeStrings) {
            assert id == int2string.size();
            int2string.add(word);
        }
    }

    /**
     * Checks if the specified element is found in this lexicon
     * @param element is the item we wish to check if it exists in this lexicon
     * @return true or false depending on whether the given element exists in this lexicon
     */
    public boolean contains(String element) {
        return containsHash(element, hash(element));
    }

    private boolean containsHash(String element, int hash) {
        if (!stringhash2int.containsKey(hash))
            return false;
        else if (spillover.containsKey(hash))
            return spillover.get(hash).containsKey(element);
        else if (storeStrings)
            return int2string.get(stringhash2int.get(hash)).equals(element);
        else
            return true;
    }

    /**
     * Hashes a string based on hash info and storage status
     * @param string is the string we wish to hash
     * @return return the hashed value of the string
     */
    public int hash(String string) {
        if (storeStrings) {
            // The two modes hash the same string differently, so saved hashes only make sense in
            // the mode they were saved with.
            return string.hashCode();
        } else {
            return DigestUtils.md5Hex(string).hashCode();
        }
    }

    /**
     * Returns the ID of the specified element in our lexicon
     * @param element is the item whose ID we wish to retrieve
     * @return the ID of the specified element, or -1 if the item does not exist within our lexicon
     */
    public int lookup(String element) {
        int hash = hash(element);
        if (spillover.containsKey(hash)) {
            TObjectIntHashMap<String> map = spillover.get(hash);
            if (map.containsKey(element))
                return map.get(element);
        } else if (stringhash2int.containsKey(hash)) {
            return stringhash2int.get(hash);
        }
        return -1;
    }

    /**
     * Returns the element contained in the given ID of our lexicon
     * @param id is the id of the element desired from this lexicon
     * @return the element contained in the given ID of our lexicon, or null if the given ID does not contain an element
     */
    public String lookup(int id) {
        if (!storeStrings) return null;
        if (id < int2string.size()) {
            return int2string.get(id);
        } else {
            return null;
        }
    }

    /**
     * @return returns the number of elements in our lexicon
     */
    public int size() {
        // Counts ids handed out, not map entries. After loading, it is the largest id plus one.
        return nextId;
    }

    /**
     * stops further additions to this lexicon
     */
    public void lockLexicon() {
        locked = true;
    }

    /**
     * Retrieves all of the element contained in this lexicon
     * @return a list of the elements in this lexicon
     */
    public List<String> elements() {
        if (storeStrings) {
            // The set removes the duplicates that spillover adds; the result is not in id order.
            Set<String> elements = new HashSet<>(int2string);
            for (int k : spillover.keys()) {
                elements.addAll(spillover.get(k).keySet());
            }
            return new ArrayList<>(elements);
        } else {
            return null;
        }
    }

    /**
     * Writes the lexicon to the given output file
     * @param file is the file we wish to write the lexicon to
     * @throws IOException if something goes wrong while writing the lexicon
     */
    public void save(File file) throws IOException {
        PrintWriter pw = new PrintWriter(file);
        // Format: lock flag, storeStrings flag, then either "id word" lines in id order or "hash
        // id" lines.
        pw.println(locked + "");
        pw.println(storeStrings + "");
        if (storeStrings) {
            // to read using strings
            for (int i = 0; i < nextId; i++) {
                pw.println(i + " " + lookup(i));
            }
        } else {
            // to read without reverse map
            stringhash2int.forEachEntry( (k, v) -> {
                pw.println(k + " " + v);
                return true;
            });
        }
        pw.close();
    }

    /**
     * Reads the lexicon from a given file
     * @param file is the file containing the lexicon data
     * @throws IOException if something goes wrong while parsing the file
     */
    protected void readFromFile(File file) throws IOException {
        try (Stream<String> stream = Files.lines(file.toPath())) {
            Iterator<String> lines = stream.iterator();
            boolean lock = Boolean.parseBoolean(lines.next());
            storeStrings = Boolean.parseBoolean(lines.next());
            while (lines.hasNext()) {
                String line = lines.next();
                String[] parts = line.split(" ");
                if (storeStrings) {
                    // file contains strings
                    int id = Integer.parseInt(parts[0]);
                    // Only the leading id and one space are removed, so words containing spaces
                    // survive the round trip.
                    String str = line.replaceFirst(parts[0] + " ", "");
                    // Lines must come in id order starting from 0, as save writes them, to satisfy the
                    // assert in addUnsafe.
                    addUnsafe(str, hash(str), id);
                    nextId = Math.max(nextId, id + 1);
                } else {
                    // file does not contain strings
                    int hash = Integer.parseInt(parts[0]);
                    int id = Integer.parseInt(parts[1]);
                    stringhash2int.put(hash, id);
                    nextId = Math.max(nextId, id + 1);
                }
            }
            locked = lock;
        }
    }
}
