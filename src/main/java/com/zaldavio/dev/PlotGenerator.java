package com.zaldavio.dev;

import android.graphics.Color;

import com.androidplot.pie.PieChart;
import com.androidplot.pie.PieRenderer;
import com.androidplot.pie.Segment;
import com.androidplot.pie.SegmentFormatter;

/**
 * Builds the three-region donut chart.
 */
public class PlotGenerator {

    public PlotGenerator(){}

    public PieChart generatePieChart(PieChart plot, int EquiposNorte, int EquiposCentro, int EquiposSur){

        int sumaTotal = EquiposNorte + EquiposCentro + EquiposSur;

        // Percentages to one decimal, e.g. 1 of 3 gives 33.3 and 2 of 3 gives 66.7. A total of 0
        // divides to NaN in float, which Math.round turns into 0.
        float porcentajeCentro = Math.round(EquiposCentro*1000f/sumaTotal)/10f;
        float porcentajeNorte = Math.round(EquiposNorte*1000f/sumaTotal)/10f;
        float porcentajeSur = Math.round(EquiposSur*1000f/sumaTotal)/10f;

        Segment segmentNorte = new Segment(porcentajeNorte+"%", EquiposNorte);
        Segment segmentCentro = new Segment(porcentajeCentro+"%", EquiposCentro);
        Segment segmentSur;
        // An empty south segment gets a blank label so no "0.0%" is drawn. North and centre are
        // not treated this way.
        if (EquiposSur == 0){
            segmentSur = new Segment("", EquiposSur);
        } else {
            segmentSur = new Segment(porcentajeSur+"%", EquiposSur);
        }

        final SegmentFormatter sfNorte = new SegmentFormatter(Color.rgb(3, 138, 177), Color.DKGRAY, Color.DKGRAY, Color.DKGRAY);
        final SegmentFormatter sfCentro = new SegmentFormatter(Color.rgb(0, 171, 130), Color.DKGRAY, Color.DKGRAY, Color.DKGRAY);
        final SegmentFormatter sfSur = new SegmentFormatter(Color.rgb(221, 75, 75), Color.DKGRAY, Color.DKGRAY, Color.DKGRAY);

        plot.addSeries(segmentNorte, sfNorte);
        plot.addSeries(segmentCentro, sfCentro);
        plot.addSeries(segmentSur, sfSur);

        // This white is overwritten by the transparent color two lines below.
        plot.getBackgroundPaint().setColor(Color.rgb(255, 255, 255));
        plot.setPlotMargins(0, 0, 0, 0);
        plot.getBackgroundPaint().setColor(Color.TRANSPARENT);
        plot.getBorderPaint().setColor(Color.TRANSPARENT);

        PieRenderer renderer ;
        renderer = plot.getRenderer(PieRenderer.class);
        // The hole is 35 percent of the pie size.
        renderer.setDonutSize(0.35f, PieRenderer.DonutMode.PERCENT);

        return plot;
    }
}
