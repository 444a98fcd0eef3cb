/*
 * Defines five fixed constants: IDLE, WALK, FALL, LAND and DEATH.
 */
package eos.moe.inventory.util.event;

public enum ModelState {
  IDLE,
  WALK,
  FALL,
  LAND,
  DEATH;
}
