/*
 * Models one 8x8 board as a flat cell array plus a list of ships, either empty or filled from a
 * protocol message. The parsing constructor reads live ships, sunk ships and hits under a key
 * prefix. Later shots arrive through updateFire, which either marks one cell or resets the cells
 * of a sunk ship to water. The ship list is also serialised, merged, compared and copied.
 */
package com.telletia.dragonships.Data;

import com.telletia.dragonships.components.game.gameboard.Ship;
import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.protocol.dataobjects.DataObject;
import com.telletia.infra.utils.MyLog;

import java.util.ArrayList;

public class BoardData extends DataObject {

    public boolean isDirty = false;

    public static final int NO_BOARD = 0;
    public static final int BOARD_SIZE = 8;

    public static final byte WATER = 0;
    public static final byte BOMBED_SHIP = 1;
    public static final byte SUNK_BOMB = 2;
    public String playerId;

    /**
     * Row-major grid where a cell index is row times BOARD_SIZE plus column, so index 10 is row 1,
     * column 2; every cell starts as WATER (0).
     */
    public byte[] cells = new byte[BOARD_SIZE * BOARD_SIZE];
    public ArrayList<ShipData> shipsCollection = new ArrayList<ShipData>();

    /**
     * A board built with the empty constructor keeps -1, while a parsed board with no Id key gets
     * 0.
     */
    public int id = -1;

    public BoardData() { }

    public BoardData(StringProtocol st, String prefix, EnumWrapperGen ew) throws Exception {
        super(st, prefix, ew);
        this.id = st.getKeyInt(prefix + "Id", false, 0);

        String[] data = st.getKeyStringArray(prefix + "Ships", false);
        if (data != null) {
            for (int i = 0; i < data.length; i++) {
                shipsCollection.add(new ShipData(data[i]));
            }
        }

        // Sunk ships are appended after the live ships in the same list and are told apart only by
        // their mode.
        String[] sunkShipData = st.getKeyStringArray(prefix + "SunkShips", false);
        if (sunkShipData != null) {
            for (int i = 0; i < sunkShipData.length; i++) {
                ShipData sheepData = new ShipData(sunkShipData[i]);
                sheepData.mode = Ship.Mode.SUNK;
                shipsCollection.add(sheepData);
            }
        }

        // A hit on a ship becomes BOMBED_SHIP and a miss becomes SUNK_BOMB; cells with no hit
        // entry stay WATER.
        String[] hitsData = st.getKeyStringArray(prefix + "Hits", false);
        if (hitsData != null) {
            for (int i = 0; i < hitsData.length; i++) {
                Hit hit = new Hit(hitsData[i]);
                if (hit.isHited) {
                    cells[hit.position] = BOMBED_SHIP;
                } else {
                    cells[hit.position] = SUNK_BOMB;
                }
            }
        }
    }

    /**
     * Joins each ship's dataToString with commas, appending the last ship outside the loop so no
     * trailing comma follows; the list must therefore hold at least one ship.
     */
    public String getShipsString() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < shipsCollection.size() - 1; i++) {
            ShipData shipData = shipsCollection.get(i);
            sb.append(shipData.dataToString());
            sb.append(",");
        }
        ShipData shipData = shipsCollection.get(shipsCollection.size() - 1);
        sb.append(shipData.dataToString());
        MyLog.printLog(this, sb.toString());
        return sb.toString();
    }

    public static BoardData testBoard() {
        return new BoardData();
    }

    /**
     * A fire result that carries a sunk ship resets that ship's cells to WATER instead of
     * recording the hit.
     */
    public void updateFire(FireData fireData) {
        if (fireData.sunkShip == null) {
            fire(fireData.hit);
        } else {
            clearSells(fireData.sunkShip);
        }
    }

    public void fire(Hit hit) {
        if (hit.isHited) {
            cells[hit.position] = BOMBED_SHIP;
        } else {
            cells[hit.position] = SUNK_BOMB;
        }
    }

    private void clearSells(ShipData sunkShip) {
        // Vertical ships step one row (BOARD_SIZE cells) per segment and horizontal ones step one
        // cell, so a ship at 10 of length 3 covers 10, 18 and 26 when vertical and 10, 11 and 12
        // when horizontal.
        for (int position = 0; position < sunkShip.length; position++) {
            if (sunkShip.isVertical) {
                // On an index past the grid the error is logged and clearing stops, and segments
                // already cleared stay WATER.
                if (sunkShip.position + position * BOARD_SIZE >= cells.length) {
                    MyLog.printLog(this, new Exception("Index out of bounds: " + (sunkShip.position + position * BOARD_SIZE) + "\\" + cells.length));
                    return;
                }
                cells[sunkShip.position + position * BOARD_SIZE] = WATER;
            } else {
                if (sunkShip.position + position >= cells.length) {
                    MyLog.printLog(this, new Exception("Index out of bounds: " + (sunkShip.position + position) + "\\" + cells.length));
                    return;
                }
                cells[sunkShip.position + position] = WATER;
            }
        }
    }

    /**
     * A cell can be bombed only while it is still WATER, so a recorded hit or miss blocks a second
     * shot there.
     */
    public boolean isAllowedToBomb(int pos) {
        return (pos < cells.length && cells[pos] == WATER);
    }

    /**
     * Ships are matched by start position alone: if the position is already listed, the listed
     * ship is marked SUNK and the new one is not added, so each position appears at most once.
     */
    public void add(ShipData shipData) {

        for (int j = 0; j < shipsCollection.size(); j++) {
            if (shipData.position == shipsCollection.get(j).position) {
                shipsCollection.get(j).mode = Ship.Mode.SUNK;
                return;
            }
        }
        shipsCollection.add(shipData);
    }

    /**
     * The check is order-sensitive: both lists must have the same size, and each pair at the same
     * index must match by ShipData.compare.
     */
    public boolean compare(BoardData boardData) {
        if (this.shipsCollection.size() == boardData.shipsCollection.size()) {
            for (int i = 0; i < this.shipsCollection.size(); i++) {
                if (!this.shipsCollection.get(i).compare(boardData.shipsCollection.get(i))) {
                    return false;
                }
            }
        } else {
            return false;
        }
        return true;
    }

    @Override
    public BoardData clone() {

        // The copy gets its own list that holds the same ShipData objects, so a later mode change
        // shows in both boards; its cells start fresh as all WATER, and playerId is not carried
        // over.
        BoardData boardData = new BoardData();
        boardData.id = this.id;
        boardData.isDirty = this.isDirty;
        for (ShipData shipData : this.shipsCollection) {
            boardData.shipsCollection.add(shipData);
        }
        return boardData;
    }
}
