/*
 * A VBox used as a coloured band of preset height: its children stretch to its width, and the fill
 * is inset by the padding so that margin stays unpainted.
 */
package zennolia.core.view.panels;

import javafx.geometry.Insets;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

public class SeparatorHboxPane extends VBox{
    public SeparatorHboxPane(double height, Insets padding, Color color) {
        setFillWidth(true);
        setPadding(padding);
        setPrefHeight(height);
        setBackground(new Background(new BackgroundFill(color, CornerRadii.EMPTY, padding)));
    }
}
