/*
 * Pools Ship objects in lists indexed by ship length, which must be 0 to 9. lendShip reuses the
 * first returned ship of that length and rebinds it with setData, or builds a new Ship when none
 * is free. returnShip puts a ship back, and reset marks pooled ships ALL_IS_GOOD.
 */
package com.telletia.dragonships.components.game.gameboard;

import com.telletia.dragonships.Data.ShipData;
import com.telletia.dragonships.components.game.GameView;

import java.util.LinkedList;

public class ShipsPull {

	@SuppressWarnings("unchecked")
	private LinkedList<Ship>[] 	port = new LinkedList[10];
	private GameView gameView;
	public ShipsPull(GameView gameView) {
		this.gameView = gameView;
	}
	
	public Ship lendShip(ShipData shipData){
		if(port[shipData.length] == null){
			port[shipData.length] = new LinkedList<Ship>();
		}
		Ship res;
		if(!port[shipData.length].isEmpty()){
			res = port[shipData.length].removeFirst();
			res.setData(shipData);
		}else{
			res = new Ship(gameView, shipData);
		}
		return res;
	}
	
	public void returnShip(final Ship ship){
		if(port[ship.getData().length] == null){
			port[ship.getData().length] = new LinkedList<Ship>();
		}
		// There is no duplicate check, so a ship returned twice can be lent out twice.
		port[ship.getData().length].add(ship);
	}
	
	/**
	 * Affects only ships currently in the pool. Ships that are lent out keep their mode.
	 */
	public void reset(){
		for (LinkedList<Ship> ships : port) {
			if(ships == null){
				continue;
			}
			for (Ship ship : ships) {
				if(ship == null){
					continue;
				}
				ship.getData().mode = Ship.Mode.ALL_IS_GOOD;
			}
		}
	}
}
