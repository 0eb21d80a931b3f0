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

        // A total of 0 makes the integer divisions below throw ArithmeticException.
        int sumaTotal = EquiposNorte + EquiposCentro + EquiposSur;

        // Integer division happens before the float conversion, so the percentages are truncated.
        // For example, 1 of 3 gives 33.0, and the three labels can add up to less than 100.
        float porcentajeCentro = EquiposCentro*100/sumaTotal;
        float porcentajeNorte = EquiposNorte*100/sumaTotal;
        float porcentajeSur = EquiposSur*100/sumaTotal;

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
