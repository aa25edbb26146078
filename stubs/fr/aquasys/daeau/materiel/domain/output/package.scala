// Stand-in for the maker's output classes: an output is the stored materiel as the handlers answer it.
package fr.aquasys.daeau.materiel.domain

package object output {
  type CentralOutput = model.central.Central
  type PowerSupplyOutput = model.powerSupply.PowerSupply
  type SimOutput = model.sim.Sim
  type SensorOutput = model.sensor.Sensor
  type TelecomOutput = model.telecom.Telecom
}
