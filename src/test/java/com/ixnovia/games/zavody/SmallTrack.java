/*
 * Builds a RaceLevel on tiles made in the test. It fills ResourceLoader's static tables for nine
 * car kinds, each with 20 in four attribute slots, one zero frame and flag 1 set, then attaches
 * every car to the level. road fills a map with tile 13. zone returns a rectangle's corners in the
 * order (x0,y0), (x0,y1), (x1,y1), (x1,y0), so entries 0 and 2 are opposite corners.
 */
package com.ixnovia.games.zavody;

import app.tiles.ResourceLoader;
import app.tiles.Sprite2;

/**
 * A road map of 16 px tiles built in the test, with one car kind whose tile 1 is blocked.
 */
final class SmallTrack {

    static RaceLevel build(short[][] tiles, Sprite2[] cars, short[][][] zones) {
        ResourceLoader.tileWidth = 16;
        ResourceLoader.tileHeight = 16;
        // These tables are static, so build replaces them for any later code in the same JVM,
        // including tables the MIDlet loaded.
        ResourceLoader.attributes = new short[9][];
        ResourceLoader.frameData = new short[9][][][];
        ResourceLoader.flags = new boolean[9][];
        for (int kind = 0; kind < 9; kind++) {
            ResourceLoader.attributes[kind] = new short[] {1, 20, 20, 20, 20, 0, 0, 0, 0, 0, 0};
            ResourceLoader.frameData[kind] = new short[][][] {{{0, 0, 0}}};
            ResourceLoader.flags[kind] = new boolean[14];
            ResourceLoader.flags[kind][1] = true;
        }
        RaceLevel.zones = zones;
        RaceLevel level = new RaceLevel();
        level.init(tiles, cars);
        for (int i = 0; i < cars.length; i++) {
            // Cars are attached only after init has run on the level built here.
            cars[i].attachLevel(level);
        }
        return level;
    }

    static short[][] road(int cols, int rows) {
        short[][] tiles = new short[rows][cols];
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < cols; x++) {
                tiles[y][x] = 13;
            }
        }
        return tiles;
    }

    static short[][] zone(int x0, int y0, int x1, int y1) {
        return new short[][] {{(short) x0, (short) y0}, {(short) x0, (short) y1}, {(short) x1, (short) y1}, {(short) x1, (short) y0}};
    }
}
