/*
 * Holds one row of notification settings for a team or a league, as returned by DatabaseHelper.
 * NotificationSettingsFragment copies these rows into list maps, reading only the team fields from
 * team rows and only the league fields from league rows.
 */
package com.zaldavio.dev;

public class NotificationEquipoLiga {

    /**
     * Stays zero until setId is called, because the six-argument constructor does not set it.
     */
    int id;
    String nombre_equipo;
    String id_equipo;
    /**
     * The enabled flags are strings, the same form the settings fragment puts into its row maps.
     */
    String equipo_enabled;

    String nombre_liga;
    String id_liga;
    String liga_enabled;

    // constructor
    public NotificationEquipoLiga() {

    }

    public NotificationEquipoLiga(String nombre_equipo,
                                  String id_equipo,
                                  String equipo_enabled,
                                  String nombre_liga,
                                  String id_liga,
                                  String liga_enabled) {

        this.nombre_equipo = nombre_equipo;
        this.id_equipo = id_equipo;
        this.equipo_enabled = equipo_enabled;
        this.nombre_liga = nombre_liga;
        this.id_liga = id_liga;
        this.liga_enabled = liga_enabled;
    }

    public void setId(int id) {this.id = id;}

    public void setNombreEquipo(String nombre_equipo) {this.nombre_equipo = nombre_equipo;}

    public void setIdEquipo(String id_equipo) {this.id_equipo = id_equipo;}

    public void setEquipoEnabled(String equipo_enabled) {this.equipo_enabled = equipo_enabled;}

    public void setNombreLiga(String nombre_liga) {this.nombre_liga = nombre_liga;}

    public void setIdLiga(String id_liga) {this.id_liga = id_liga;}

    public void setLigaEnabled(String liga_enabled) {this.liga_enabled = liga_enabled;}

    /**
     * Returns the int id widened to long.
     */
    public long getId(){return this.id;}

    public String getNombreEquipo(){return this.nombre_equipo;}

    public String getIdEquipo(){return this.id_equipo;}

    public String getEquipoEnabled(){return this.equipo_enabled;}

    public String getNombreLiga(){return this.nombre_liga;}

    public String getIdLiga(){return this.id_liga;}

    public String getLigaEnabled(){return this.liga_enabled;}

}
