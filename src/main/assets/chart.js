// Draws the charts that ECharts and ECharts3D ask for. The Java side sets the three globals below
// before each chart call, then calls bar, line, pie, gauge or simple_surface.
var yAxisMin = null;
var showValue = true;
var animation = false;
// YAxisMin may be given as dataMin without quotes; it then names ECharts' own 'dataMin'.
var dataMin = 'dataMin';

var chart = null;

// The page's bridge: ECHARTS for ECharts, ECHARTS3D for ECharts3D.
function bridge() {
    return window.ECHARTS || window.ECHARTS3D;
}

function initChart(theme) {
    chart = echarts.init(document.getElementById('chart'), theme);
    chart.on('click', function (params) {
        if (params.seriesType === 'surface') {
            // ECharts3D's Clicked takes the clicked point's x, y and z.
            bridge().clicked(String(params.value[0]), String(params.value[1]), String(params.value[2]));
        } else {
            bridge().clicked(String(params.seriesName), String(params.name), String(params.value));
        }
    });
    window.addEventListener('resize', function () {
        chart.resize();
    });
}

function baseOption(title) {
    return {
        title: {text: title, left: 'center'},
        tooltip: {},
        animation: animation
    };
}

// One series per legend, datas[i] holding the values of legends[i].
function axisChart(type, title, legends, labels, datas, extra) {
    var option = baseOption(title);
    option.legend = {data: legends, bottom: 0};
    option.xAxis = {type: 'category', data: labels};
    option.yAxis = {type: 'value', min: yAxisMin};
    option.series = legends.map(function (name, i) {
        var series = {name: name, type: type, data: datas[i], label: {show: showValue, position: 'top'}};
        for (var key in extra) {
            series[key] = extra[key];
        }
        return series;
    });
    chart.setOption(option, true);
}

function bar(title, legends, labels, datas) {
    axisChart('bar', title, legends, labels, datas, {});
}

function line(title, legends, labels, datas, smooth) {
    axisChart('line', title, legends, labels, datas, {smooth: smooth});
}

function pie(title, radius, data) {
    var option = baseOption(title);
    option.tooltip = {trigger: 'item'};
    option.legend = {bottom: 0};
    // Clicked's first argument is the series' name: the title here, and '' on the gauge, as a
    // series with no name gets one that ECharts makes up.
    option.series = [{
        name: title, type: 'pie', radius: radius, data: data, label: {show: showValue, formatter: '{b}: {c}'}
    }];
    chart.setOption(option, true);
}

function gauge(startAngle, endAngle, min, max, value) {
    var option = baseOption('');
    option.series = [{
        name: '', type: 'gauge', startAngle: startAngle, endAngle: endAngle, min: min, max: max,
        detail: {show: showValue}, data: [{value: value}]
    }];
    chart.setOption(option, true);
}

// A surface from [[x, y, z]...] points, or, with data null, from the equation: x and y ranges
// ({min, max, step}) and z, a function of x and y or the text of its expression.
function simple_surface(title, data, equation) {
    var series = {type: 'surface', wireframe: {show: true}};
    if (data) {
        series.data = data;
    } else {
        if (typeof equation.z === 'string') {
            equation.z = new Function('x', 'y', 'return ' + equation.z + ';');
        }
        series.equation = equation;
    }
    var option = baseOption(title);
    option.xAxis3D = {type: 'value'};
    option.yAxis3D = {type: 'value'};
    option.zAxis3D = {type: 'value', min: yAxisMin};
    // ECharts GL draws no value labels on a surface; the values show at the pointer instead.
    option.tooltip.show = showValue;
    option.grid3D = {viewControl: {autoRotate: animation}, axisPointer: {label: {show: showValue}}};
    option.series = [series];
    chart.setOption(option, true);
}

// Hands the chart as a PNG data URL to the bridge, which writes the file.
function getDataURL() {
    bridge().getDataURL(chart.getDataURL({type: 'png'}));
}
