package sf.separabilityAnalytique;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import testutil.JobRunner;

class TestQualityOfSketchingTechniqueWithEvaluatedPxFuncJobTest {

    @Test
    void integratesSeparabilityOfAStepInPx() throws Exception {
        JobRunner r = new JobRunner("TestQualityOfSketchingTechniqueWithEvaluatedPxFunc");
        // p(x) = 0.1 below 59.5 and 0.4 above: only pairs x1 < 59.5 < x2 are separated, each by
        // 2·sqrt(iDim)·(0.4 - 0.1)/sqrt(0.1·0.9 + 0.4·0.6) with balance 0.5, over an area of 59.5²
        r.write("c:\\Data\\2016\\2016_Recall_Estimation\\Profiset_Decaf\\Probabilities_that_bit_differs\\res_32b_10K_objects_with_mu_sigma.csv",
                "0;0.1\n59.4;0.1\n59.6;0.4\n119;0.4\n");
        r.run(TestQualityOfSketchingTechniqueWithEvaluatedPxFunc.class, 60);
        String[] lines = r.read("c:\\Data\\2017\\2017_Separability\\Experiments\\Decaf\\32bits.out").split("\n");
        // lines[1] is the second line, which holds the sketch length.
        assertEquals("Sketch length: 32", lines[1]);
        // iDim 12.2 and the area 59.5² are those of the comment above; 0.33 = 0.1·0.9 + 0.4·0.6.
        double expected = 2 * Math.sqrt(12.2) * 0.3 / Math.sqrt(0.33) * 59.5 * 59.5;
        assertEquals(expected, Double.parseDouble(lines[4]), 0.01 * expected);
    }

    @Test
    void luciaIntegratorWithATenthStepWeighsTheCellsAsWithAWholeStep() {
        // the same grid of 119 x 119 points: with step 0.1 the integral is 0.01 times the one with step 1
        double tenth = new BivariateIntegratorLucia((x1, x2) -> 1, 0, 11.9, 0, 0.1).evaluate();
        // Dividing by 100 = 0.1², one factor of 0.1 for each axis.
        assertEquals(new BivariateIntegratorLucia((x1, x2) -> 1, 0, 119, 0, 1).evaluate() / 100, tenth, 1e-9);
    }
}
