package com.zaldavio.dev;

import android.graphics.Color;

import com.androidplot.pie.PieChart;
import com.androidplot.pie.PieRenderer;
import com.androidplot.pie.Segment;
import com.androidplot.pie.SegmentFormatter;

/**
 * Builds the donut chart of a team's draws, wins and losses.
 */
public class PlotGenerator {

    public PlotGenerator(){}

    public PieChart generatePieChart(PieChart plot, int empatados, int ganados, int perdidos){

        int sumaTotal = empatados + ganados + perdidos;

        // Percentages to one decimal, e.g. 1 of 3 gives 33.3 and 2 of 3 gives 66.7. A total of 0
        // divides to NaN in float, which Math.round turns into 0.
        float porcentajeGanados = Math.round(ganados*1000f/sumaTotal)/10f;
        float porcentajeEmpatados = Math.round(empatados*1000f/sumaTotal)/10f;
        float porcentajePerdidos = Math.round(perdidos*1000f/sumaTotal)/10f;

        Segment segmentEmpatados = new Segment(porcentajeEmpatados+"%", empatados);
        Segment segmentGanados = new Segment(porcentajeGanados+"%", ganados);
        Segment segmentPerdidos;
        // An empty losses segment gets a blank label so no "0.0%" is drawn. Draws and wins are
        // not treated this way.
        if (perdidos == 0){
            segmentPerdidos = new Segment("", perdidos);
        } else {
            segmentPerdidos = new Segment(porcentajePerdidos+"%", perdidos);
        }

        final SegmentFormatter sfEmpatados = new SegmentFormatter(Color.rgb(3, 138, 177), Color.DKGRAY, Color.DKGRAY, Color.DKGRAY);
        final SegmentFormatter sfGanados = new SegmentFormatter(Color.rgb(0, 171, 130), Color.DKGRAY, Color.DKGRAY, Color.DKGRAY);
        final SegmentFormatter sfPerdidos = new SegmentFormatter(Color.rgb(221, 75, 75), Color.DKGRAY, Color.DKGRAY, Color.DKGRAY);

        plot.addSeries(segmentEmpatados, sfEmpatados);
        plot.addSeries(segmentGanados, sfGanados);
        plot.addSeries(segmentPerdidos, sfPerdidos);

        // This white is overwritten by the transparent color two lines below.
        plot.getBackgroundPaint().setColor(Color.WHITE);
        plot.setPlotMargins(0, 0, 0, 0);
        plot.getBackgroundPaint().setColor(Color.TRANSPARENT);
        plot.getBorderPaint().setColor(Color.TRANSPARENT);

        PieRenderer renderer = plot.getRenderer(PieRenderer.class);
        // The hole is 35 percent of the pie size.
        renderer.setDonutSize(0.35f, PieRenderer.DonutMode.PERCENT);

        return plot;
    }
}
