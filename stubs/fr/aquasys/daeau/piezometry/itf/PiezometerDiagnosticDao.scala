// Stand-in for the maker's piezometer diagnostic DAO: the import is given it and calls none of its members.
package fr.aquasys.daeau.piezometry.itf

class PiezometerDiagnosticDao
