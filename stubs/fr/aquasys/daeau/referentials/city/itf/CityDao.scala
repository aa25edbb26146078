// Stand-in for the maker's city referential DAO: the import is given it and calls none of its members.
package fr.aquasys.daeau.referentials.city.itf

class CityDao
