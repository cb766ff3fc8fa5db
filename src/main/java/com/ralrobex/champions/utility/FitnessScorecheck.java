/*
 * Single-method callback through which implementers receive an EventData when rowClick is called.
 */
package com.ralrobex.champions.utility;

import com.ralrobex.champions.model.EventData;

public interface FitnessScorecheck {
    void rowClick(EventData eventData);
}
