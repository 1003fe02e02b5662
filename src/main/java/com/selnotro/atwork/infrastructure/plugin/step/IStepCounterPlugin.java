/*
 * Step-counting plugin contract: init receives the Application, and fetchSteps hands a list of
 * StepRecord to a Kotlin Function1 callback.
 */
package com.selnotro.atwork.infrastructure.plugin.step;

import android.app.Application;
import android.content.Context;

import com.selnotro.atwork.infrastructure.model.step.StepRecord;
import com.selnotro.atwork.infrastructure.plugin.Plugin;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public interface IStepCounterPlugin extends Plugin {

    void init(Application application);

    /**
     * A Java caller implementing the callback must return Unit.INSTANCE.
     */
    void fetchSteps(Context context, Function1<? super List<StepRecord>, Unit> callback);
}
