// Stand-in for the maker's telecom mode DAO: the import is given it and calls none of its members.
package fr.aquasys.daeau.materiel.itf.telecom

class TelecomModeDao
